/*
 * Represents one face as a Java 3D group holding a transform group, which holds a red front shape
 * and a white back shape built from the same vertices. The constructor orders the vertices by
 * walking the closed chain of lines and then builds both shapes. After the shared vertices move,
 * update discards both shapes and rebuilds them. The face can also find the vertex or fold line
 * farthest from a point.
 */
package jp.ac.lanrirel.sda.paper;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * 面を表すクラス。<br>
 * 面は折り線と線と頂点からなる
 * 
 */
public class Plane extends BranchGroup
{
	protected VertexPoint[] vertexpoints = null;	// List of vertex points
	protected ConnectPoints[] lines = null;			// List of connection points
	protected BranchGroup rightside = null;			// Front
	protected BranchGroup backside = null;			// Back
	protected TransformGroup tg = new TransformGroup();		// Transform group
	protected ConnectPoints axisLine = null;

	/**
	 * Constructor
	 * 
	 * @param ln
	 *            Connection points constituting the plane
	 */
	public Plane( ConnectPoints[] ln )
	{
		super();
		lines = ln;
		vertexpoints = getVertices( ln );
		// The ConnectPoints constructor already registered these lines, and addConnectedLines
		// skips duplicates, so this only adds lines not yet listed.
		setConnectPointsForVertexPoint( ln );
		createShape( tg, vertexpoints );
		// Adding and removing children on a live group needs these capabilities, and update relies
		// on them.
		tg.setCapability( TransformGroup.ALLOW_CHILDREN_EXTEND );
		tg.setCapability( TransformGroup.ALLOW_CHILDREN_READ );
		tg.setCapability( TransformGroup.ALLOW_CHILDREN_WRITE );
		tg.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );
		tg.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );

		addChild( tg );
		setCapability( ENABLE_PICK_REPORTING );
		setCapability( ALLOW_CHILDREN_READ );
		setUserData("Plane");
	}

	/**
	 * Returns all vertex points constituting the plane 
	 */
	public VertexPoint[] getAllvertexpoints()
	{
		return vertexpoints;
	}

	/**
	 * 現在の頂点から表と裏の形状を作る
	 */
	protected void createShape()
	{
		createShape( tg, vertexpoints );
	}

	protected void createShape( Group gr, Point3d[] vp ) {
		rightside = new BranchGroup();
		// Detach permission lets update remove this group from the live transform group.
		rightside.setCapability( BranchGroup.ALLOW_DETACH );

		GeometryArray geometry = createGeometry( vp );

		OrigamiShape3D rshp = new OrigamiShape3D( geometry, this );
		rshp.setAppearance( createAppearance( new Color3f(1.0f, 0.0f, 0.0f) ) );
		rightside.addChild( rshp );
		gr.addChild( rightside );

		backside = new BranchGroup();
		backside.setCapability( BranchGroup.ALLOW_DETACH );

		int vlen = vp.length;
		// Reversing the order flips the winding, so the generated normals point the other way;
		// under Java 3D's default back-face culling, each side shows from only one direction.
		Point3d[] vp_inv = new Point3d[vlen];
		for( int i=0; i<vlen; i++ )
			vp_inv[i] = vp[vlen-1-i];
		GeometryArray geometry_inv = createGeometry( vp_inv );

		OrigamiShape3D bshp = new OrigamiShape3D( geometry_inv, this );
		bshp.setAppearance( createAppearance( new Color3f(1.0f, 1.0f, 1.0f) ) );
		backside.addChild( bshp );
		gr.addChild( backside );
	}

	/**
	 * 表と裏の形状を作り直す
	 */
	public void update()
	{
		// Both old groups must be removed before createShape adds new ones, or the stale faces
		// would stay drawn.
		tg.removeChild(rightside);
		tg.removeChild(backside);
		createShape();
	}

	/**
	 * pointから最も遠い頂点を返す
	 */
	public VertexPoint getFarthestPoint( Point3d point )
	{
		double distance = vertexpoints[0].distance( point );
		VertexPoint p = vertexpoints[0];
		double d;

		// The strict comparison keeps the earlier vertex on ties; at least one vertex is required.
		for( int i=1; i<vertexpoints.length; i++ )
		{
			d = vertexpoints[i].distance( point );
			if( distance < d )
			{
				distance = d;
				p = vertexpoints[i];
			}
		}
		return p;
	}

	/**
	 * pointから最も遠い折り線を返す
	 */
	public FoldingLine getFarthestFoldingLine( Point3d point )
	{
		// -1 means no fold line has been seen yet; distances are never negative, so the first fold
		// line always replaces it. The plane must hold a fold line, otherwise index 0 is cast
		// whatever its type.
		double distance = -1;
		double d;
		int pindex = 0;
		for( int i=0; i<lines.length; i++ )
		{
			d = lines[i].distance( point );
			if( (lines[i] instanceof FoldingLine) && ( distance==-1 || distance<d ) )
			{
				distance = d;
				pindex = i;
			}
		}
		return (FoldingLine)lines[pindex];
	}

	/**
	 * 表側の形状を返す
	 */
	public OrigamiShape3D getShape()
	{
		// The front shape is the only child of rightside.
		return (OrigamiShape3D)rightside.getChild(0);
	}

	/**
	 * get vertex points
	 * 
	 * @param ln
	 */
	protected VertexPoint[] getVertices( ConnectPoints[] ln )
	{
		VertexPoint[] vp = new VertexPoint[ln.length];
		VertexPoint p=null;
		VertexPoint other=null;
		VertexPoint startA = ln[0].getPointA();
		VertexPoint startB = ln[0].getPointB();

		// The endpoint of ln[0] that ln[1] shares starts the walk, and ln[0]'s other end is where
		// the walk must finish; vertices are matched by identity.
		if( startA==ln[1].getPointA() || startA==ln[1].getPointB() )
		{
			p = startA;
			other = startB;
		}
		else if( startB == ln[1].getPointA() || startB == ln[1].getPointB() )
		{
			p = startB;
			other = startA;
		}
		// Each step stores the vertex shared with the previous line and moves to this line's far
		// end. For Paper's linesA (vertices 0–2, 0–1, 1–2), this sets vp[1]=vertex 0 and
		// vp[2]=vertex 1, and the walk ends at vertex 2.
		for( int i=1; i<ln.length; i++ )
		{
			if( p==ln[i].getPointA() )
			{
				vp[i] = p;
				p = ln[i].getPointB();
			}
			else if( p==ln[i].getPointB() )
			{
				vp[i] = p;
				p = ln[i].getPointA();
			}
		}
		// Slot 0 is filled only if the walk returns to ln[0]'s far end; lines out of order leave
		// null slots.
		if( other == p )
		{
			vp[0] = other;
		}

		return vp;
	}
	/**
	 * get my geometry
	 * @param vp vertex points
	 * @return return my geometry
	 */
	protected GeometryArray createGeometry( Point3d[] vp )
	{
		Point3d[] vertices = new Point3d[vp.length];
		System.arraycopy( vp, 0, vertices, 0, vp.length );
		// A single strip count covering every vertex, so the whole outline forms one strip.
		int[] stripVertexCounts = { vertices.length };

		GeometryInfo ginfo = new GeometryInfo( 3 );
		ginfo.setCoordinates( vertices );
		ginfo.setStripCounts( stripVertexCounts );
		NormalGenerator gen = new NormalGenerator();
		gen.generateNormals( ginfo );
		GeometryArray geometry = ginfo.getGeometryArray();
		geometry.setCapability( GeometryArray.ALLOW_INTERSECT );
		geometry.setCapability( GeometryArray.ALLOW_COORDINATE_READ );
		geometry.setCapability( GeometryArray.ALLOW_COUNT_READ );
		geometry.setCapability( GeometryArray.ALLOW_FORMAT_READ );

		return geometry;
	}

	/**
	 * Creates your own appearance object.
	 * @param color Surface color
	 * @return Returns a Appearance object.
	 */
	protected Appearance createAppearance( Color3f color )
	{
		Material mat = new Material();
		mat.setDiffuseColor( color );
		// 128 is the highest shininess Java 3D accepts.
		mat.setShininess( 128.0f );
		Appearance ap = new Appearance();
		ap.setMaterial( mat );
		return ap;
	}

	protected void setConnectPointsForVertexPoint( ConnectPoints[] ln )
	{
		for( int i = 0; i < ln.length; i++ )
		{
			ln[i].pa.addConnectedLines( ln[i] );
			ln[i].pb.addConnectedLines( ln[i] );
		}
	}
}
