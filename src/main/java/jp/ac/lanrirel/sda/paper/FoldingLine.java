/*
 * Marks a segment as a fold line; Plane.getFarthestFoldingLine selects only this type.
 */
package jp.ac.lanrirel.sda.paper;

public class FoldingLine extends ConnectPoints
{
	public FoldingLine(VertexPoint pntStart,VertexPoint pntEnd)
	{
		super(pntStart,pntEnd);
	}
}
