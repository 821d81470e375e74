/*
 * Builds a fixed origami sheet as a Java 3D group: six vertices on the y=0 plane, five boundary
 * edges, five fold lines and five triangular Plane children. Vertices and lines are shared by
 * reference, so moving a VertexPoint changes every line and face that uses it. updateShape3D then
 * rebuilds the faces' geometry. The sheet also enumerates its lines and vertices for other code.
 */
package jp.ac.lanrirel.sda.paper;

import java.util.Enumeration;

import javax.media.j3d.BranchGroup;

public class Paper extends BranchGroup {
	protected VertexPoint[] vertices = null;
	protected EdgeLine[] edges = null;
	protected FoldingLine[] foldlines = null;

	/**
	 * Constructor
	 */
	public Paper() {
		super();
		setCapability(ALLOW_CHILDREN_READ);
		setCapability(ENABLE_PICK_REPORTING);
		setCapability(ALLOW_PICKABLE_READ);
		double r = 1.2d;
		// For r=1.2, r2 = 1.44/(2.4+1.697) ≈ 0.351, which puts vertex 3 inside the square at about
		// (0.249, 0, -0.249) and vertex 4 on the edge from vertex 5 to vertex 0 at x ≈ 0.249.
		double r2 = r*r / (2*r + Math.sqrt(2*r*r));
		vertices = new VertexPoint[6];
		// Vertices 0, 1, 2 and 5 are the corners of a square of side r centred on the origin.
		vertices[0] = new VertexPoint( -r/2 + 0.0d, 0.0d, -r/2 + 0.0d );
		vertices[1] = new VertexPoint( -r/2 + 0.0d, 0.0d, -r/2 + r );
		vertices[2] = new VertexPoint( -r/2 + r,    0.0d, -r/2 + r );
		vertices[3] = new VertexPoint( -r/2 + r-r2, 0.0d, -r/2 + r2 );
		vertices[4] = new VertexPoint( -r/2 + r-r2, 0.0d, -r/2 + 0.0d );
		vertices[5] = new VertexPoint( -r/2 + r,    0.0d, -r/2 + 0.0d );

		edges = new EdgeLine[5];
		edges[0] = new EdgeLine( vertices[0], vertices[1] );
		edges[1] = new EdgeLine( vertices[1], vertices[2] );
		edges[2] = new EdgeLine( vertices[2], vertices[5] );
		edges[3] = new EdgeLine( vertices[5], vertices[4] );
		edges[4] = new EdgeLine( vertices[4], vertices[0] );

		foldlines = new FoldingLine[5];
		foldlines[0] = new FoldingLine( vertices[0], vertices[2] );
		foldlines[1] = new FoldingLine( vertices[0], vertices[3] );
		foldlines[2] = new FoldingLine( vertices[4], vertices[3] );
		foldlines[3] = new FoldingLine( vertices[3], vertices[2] );
		foldlines[4] = new FoldingLine( vertices[3], vertices[5] );

		// Each array lists the three lines of one triangle in an order where consecutive lines
		// share a vertex, which Plane.getVertices needs in order to walk the outline.
		ConnectPoints[] linesA = { foldlines[0], edges[0], edges[1] };
		ConnectPoints[] linesB = { foldlines[1], foldlines[0], foldlines[3] };
		ConnectPoints[] linesC = { foldlines[1], foldlines[2], edges[4] };
		ConnectPoints[] linesD = { foldlines[2], foldlines[4], edges[3] };
		ConnectPoints[] linesE = { foldlines[4], foldlines[3], edges[2] };

		addChild( new Plane( linesA ) );
		addChild( new Plane( linesB ) );
		addChild( new Plane( linesC ) );
		addChild( new Plane( linesD ) );
		addChild( new Plane( linesE ) );
		setUserData("Paper");
	}

	/**
	 * 全ての接続点のEnumeration(列挙型)を返す。
	 */
	public Enumeration getAllConnectPoints() {
		// Yields all fold lines first, then all edges; the array lengths are captured when the
		// enumeration is created.
		return new Enumeration() {
			private int findex = 0;
			private int flen = foldlines.length;
			private int eindex = 0;
			private int elen = edges.length;

			public boolean hasMoreElements() {
				if( findex < flen || eindex < elen )
					return true;
				return false;
			}

			public Object nextElement() {
				if( findex < flen )
					return foldlines[findex++];
				else
					return edges[eindex++];
			}
		};
	}

	/**
	 * 折り線と辺の合計を返す。
	 * @return Sum of all ConnectPoints
	 */
	public int numConnectPoints() {
		return foldlines.length+edges.length;
	}

	/**
	 * 全ての頂点のEnumeration(列挙型)を返す。
	 */
	public Enumeration getAllVertexPoints() {
		return new Enumeration() {
			private int i = 0;
			public boolean hasMoreElements() {
				if( i < vertices.length )
					return true;
				return false;
			}

			public Object nextElement() {
				return vertices[i++];
			}
		};
	}

	/**
	 * Returns the internal array itself, so changing it changes the sheet.
	 */
	public VertexPoint[] getAllVertexPointsArray() {
		return vertices;
	}

	/**
	 * 頂点の数を返す。
	 */
	public int numVertexPoints() {
		return vertices.length;
	}

	/**
	 * 全ての頂点の位置を固定解除状態にする。
	 */
	public void unlockAllVertices() {
		for( int i=0; i<vertices.length; i++ )
			vertices[i].unlock();
	}

	/**
	 * 全ての面を更新する。
	 */
	public void updateShape3D() {
		for( int i=0; i<numChildren(); i++ )
			if( getChild(i) instanceof Plane )
				((Plane)getChild(i)).update();
	}

}
