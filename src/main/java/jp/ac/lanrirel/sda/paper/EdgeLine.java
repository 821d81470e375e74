/*
 * Marks a segment as a boundary edge of the sheet; all behaviour is inherited.
 */
package jp.ac.lanrirel.sda.paper;

public class EdgeLine extends ConnectPoints
{
	public EdgeLine(VertexPoint pntStart,VertexPoint pntEnd)
	{
		super(pntStart,pntEnd);
	}
}
