/*
 * A Java 3D shape that keeps a reference to the Plane it draws, so code holding the shape can
 * reach its face through getPlane.
 */
package jp.ac.lanrirel.sda.paper;

import javax.media.j3d.Geometry;
import javax.media.j3d.Shape3D;

/**
 * シーングラフの構成要素。頂点、面や色、テクスチャーなどの複合体と見なされる。
 */
public class OrigamiShape3D extends Shape3D
{
	protected Plane parent;

	public OrigamiShape3D(Geometry geometry, Plane plane)
	{
		super(geometry);
		setCapability(ALLOW_GEOMETRY_READ);
		setCapability(ALLOW_GEOMETRY_WRITE);
		parent = plane;
	}

	public Plane getPlane()
	{
		return parent;
	}

}
