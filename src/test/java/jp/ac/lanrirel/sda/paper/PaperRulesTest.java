package jp.ac.lanrirel.sda.paper;

import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.vecmath.Point3d;

import org.junit.Test;

/**
 * The rules that folding and relaxation rest on. Java 3D nodes need an X display (Xvfb).
 */
public class PaperRulesTest {
	private final Paper paper = new Paper();
	private final VertexPoint[] v = paper.getAllVertexPointsArray();

	@Test
	public void segmentDistanceAndNearestPointClampToTheEnds() {
		EdgeLine line = new EdgeLine(new VertexPoint(0, 0, 0), new VertexPoint(2, 0, 0));
		// Foot of the perpendicular inside the segment.
		assertEquals(1.0, line.distance(new Point3d(1, 1, 0)), 1e-12);
		assertEquals(new Point3d(1, 0, 0), line.nearestPoint(new Point3d(1, 1, 0)));
		// Beyond either end, the nearer end, as a copy.
		assertEquals(Math.sqrt(2), line.distance(new Point3d(-1, 1, 0)), 1e-12);
		Point3d nearStart = line.nearestPoint(new Point3d(-1, 1, 0));
		assertEquals(line.getPointA(), nearStart);
		assertNotSame(line.getPointA(), nearStart);
		assertEquals(1.0, line.distance(new double[] { 3, 0, 0 }), 1e-12);
		assertEquals(line.getPointB(), line.nearestPoint(new Point3d(3, 0, 0)));

		EdgeLine point = new EdgeLine(new VertexPoint(1, 1, 1), new VertexPoint(1, 1, 1));
		assertEquals(1.0, point.distance(new Point3d(1, 1, 2)), 1e-12);
		assertEquals(new Point3d(1, 1, 1), point.nearestPoint(new Point3d(1, 1, 2)));
	}

	@Test
	public void planeWalksItsLinesAndFoldsOnlyOnCreases() {
		Plane first = (Plane) paper.getChild(0);
		assertArrayEquals(new VertexPoint[] { v[2], v[0], v[1] }, first.getAllvertexpoints());
		// From v2 the edge v0-v1 is farthest, but only the crease v0-v2 can be the axis.
		ConnectPoints axis = first.getFarthestFoldingLine(v[2]);
		assertSame(v[0], axis.getPointA());
		assertSame(v[2], axis.getPointB());

		// Near v0 on face v0-v2-v3 the farthest crease is v3-v2.
		Plane second = (Plane) paper.getChild(1);
		Point3d nearV0 = new Point3d();
		nearV0.interpolate(v[3], v[0], 0.8);
		axis = second.getFarthestFoldingLine(nearV0);
		assertSame(v[3], axis.getPointA());
		assertSame(v[2], axis.getPointB());
	}

	@Test
	public void paperEnumeratesCreasesBeforeEdges() {
		Enumeration lines = paper.getAllConnectPoints();
		for (int i = 0; i < paper.numConnectPoints(); i++)
			assertTrue(lines.nextElement() instanceof FoldingLine == i < 5);
		assertFalse(lines.hasMoreElements());

		Enumeration vertices = paper.getAllVertexPoints();
		for (int i = 0; i < paper.numVertexPoints(); i++)
			assertSame(v[i], vertices.nextElement());
		assertFalse(vertices.hasMoreElements());
	}

	@Test
	public void vertexKeepsEachLineOnce() {
		// Both the lines' constructors and their faces register them with their ends.
		assertEquals(4, v[0].numConnectedLines());
		assertEquals(4, v[3].numConnectedLines());
		assertEquals(2, v[1].numConnectedLines());
		ConnectPoints[] lines = v[1].getAllConnectedLinesArray();
		v[1].addConnectedLines(lines[0]);
		assertEquals(2, v[1].numConnectedLines());
	}
}
