/*
 * Starts the Origami applet in a 500×400 MainFrame before each test, reaches its private universe
 * and scene builder by reflection, and checks the scene layout, the printed scene tree, key
 * navigation, view turning and folding. Tests drive the canvas with synthetic AWT key and mouse
 * events dispatched straight to it, and pause after each so the Java 3D behaviors can run. Results
 * are read back from the live scene through a locale-wide pick, retried because the faces are
 * replaced each frame. Folding tests first move the eye above the sheet, then project a sheet
 * point to a pixel, so that a press lands on a known face.
 */
import static org.junit.Assert.*;

import com.sun.j3d.utils.applet.MainFrame;
import com.sun.j3d.utils.behaviors.keyboard.KeyNavigatorBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.PickBounds;
import javax.media.j3d.SceneGraphPath;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jp.ac.lanrirel.sda.paper.ConnectPoints;
import jp.ac.lanrirel.sda.paper.OrigamiShape3D;
import jp.ac.lanrirel.sda.paper.Paper;
import jp.ac.lanrirel.sda.paper.Plane;
import jp.ac.lanrirel.sda.paper.VertexPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the program as Origami.main does, in a 500×400 MainFrame, and drives its canvas with AWT
 * events. Needs an X display (Xvfb).
 */
public class OrigamiTest {
	private Origami origami;
	private MainFrame frame;
	private Canvas3D canvas;
	private SimpleUniverse universe;

	@Before
	public void start() throws Exception {
		origami = new Origami();
		frame = new MainFrame(origami, 500, 400);
		canvas = origami.canvas;
		Field field = Origami.class.getDeclaredField("universe");
		field.setAccessible(true);
		universe = (SimpleUniverse) field.get(origami);
		// Gives the renderer and behaviors time to start; every test reads the live scene or sends
		// events right after this.
		Thread.sleep(1500);
	}

	@After
	public void stop() {
		// Disposing the frame releases this canvas, so the next test's setup builds a fresh
		// program.
		frame.dispose();
	}

	/** The scene as Origami.createSceneGraph joins it, before it goes live. */
	private BranchGroup sceneGraph() throws Exception {
		// Calls createSceneGraph again, so the BranchGroup returned is a second, not-live copy
		// whose children can be read freely, separate from the one on screen.
		Method create = Origami.class.getDeclaredMethod("createSceneGraph");
		create.setAccessible(true);
		return (BranchGroup) create.invoke(origami);
	}

	@Test
	public void startShowsThePaperOnTheGridUnderTheNavigatedTransform() throws Exception {
		assertEquals(500, frame.getWidth());
		assertEquals(400, frame.getHeight());
		assertTrue(canvas.isShowing());

		BranchGroup root = sceneGraph();
		// The checks fix the root's child order: navigator, rotate behavior, light, then roottrans
		// holding the sheet's TransformGroup and the Mesh.
		assertTrue(root.getChild(0) instanceof KeyNavigatorBehavior);
		assertTrue(root.getChild(1) instanceof RotateCanvasBehavior);
		assertTrue(root.getChild(2) instanceof DirectionalLight);
		TransformGroup roottrans = (TransformGroup) root.getChild(3);
		Paper paper = (Paper) ((TransformGroup) roottrans.getChild(0)).getChild(0);
		assertTrue(roottrans.getChild(1) instanceof Mesh);
		int planes = 0;
		for (int i = 0; i < paper.numChildren(); i++)
			if (paper.getChild(i) instanceof Plane) planes++;
		assertEquals(5, planes);
		assertEquals(6, paper.numVertexPoints());

		// The live scene holds the sheet too.
		assertNotNull(livePaper());
	}

	@Test
	public void printSceneGraphIndentsEachNodeWithItsUserData() throws Exception {
		BranchGroup root = sceneGraph();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures everything printSceneGraph writes; autoflush makes each println reach the
		// buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			DebugUtility.printSceneGraph(root);
		} finally {
			// Restored in finally so a failing print cannot leave System.out redirected for later
			// tests.
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		// The indent grows one space per depth: the root has none, its children one, the Paper
		// three and each Plane four.
		assertTrue(lines[0].startsWith("javax.media.j3d.BranchGroup"));
		assertTrue(lines[1].startsWith(" com.sun.j3d.utils.behaviors.keyboard.KeyNavigatorBehavior"));
		int paper = -1, planes = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("   jp.ac.lanrirel.sda.paper.Paper") && lines[i].endsWith(":Paper")) paper = i;
			if (lines[i].startsWith("    jp.ac.lanrirel.sda.paper.Plane") && lines[i].endsWith(":Plane")) planes++;
		}
		assertTrue(paper > 0);
		assertEquals(5, planes);
		// A Plane holds a TransformGroup with a front and a back shape.
		assertTrue(lines[paper + 2].startsWith("     javax.media.j3d.TransformGroup"));
		assertTrue(lines[paper + 4].startsWith("       jp.ac.lanrirel.sda.paper.OrigamiShape3D"));
		boolean mesh = false;
		for (String line : lines)
			mesh |= line.startsWith("  Mesh") && line.endsWith(":Mesh");
		assertTrue(mesh);
	}

	@Test
	public void arrowKeyMovesTheNavigatedTransform() throws Exception {
		Transform3D before = gridToWorld();
		key(KeyEvent.KEY_PRESSED);
		Thread.sleep(300);
		key(KeyEvent.KEY_RELEASED);
		// Holding the left arrow for 300 ms lets KeyNavigatorBehavior move the view, which shows
		// up in the returned grid-to-world transform.
		Thread.sleep(300);
		assertFalse(before.epsilonEquals(gridToWorld(), 1e-6));
	}

	@Test
	public void dragOffTheSheetTurnsTheViewButDragOnAFaceFolds() throws Exception {
		Transform3D before = gridToWorld();
		// The press at (20, 60) is off the sheet, so RotateCanvasBehavior turns roottrans: 30 px
		// down gives 30 × 0.01 = 0.3 rad about the x axis.
		drag(new Point(20, 60), 0, 30);
		Transform3D turned = gridToWorld();
		assertFalse(before.epsilonEquals(turned, 1e-6));

		Paper paper = livePaper();
		// This moves the view platform, not roottrans, so gridToWorld still equals turned
		// afterwards.
		lookDownOnTheSheet();
		Point3d v0 = new Point3d(paper.getAllVertexPointsArray()[0]);
		drag(pixelOf(pressPoint(paper)), -5, 0);
		// A press on a face makes RotateCanvasBehavior leave rotating false, so the 5 px drag
		// folds the sheet without turning roottrans.
		assertTrue(turned.epsilonEquals(gridToWorld(), 1e-9));
		assertTrue(v0.distance(paper.getAllVertexPointsArray()[0]) > 0.1);
	}

	@Test
	public void dragOnAFaceTurnsItAboutItsFarthestCreaseUntilRelease() throws Exception {
		Paper paper = livePaper();
		lookDownOnTheSheet();
		VertexPoint[] v = paper.getAllVertexPointsArray();
		// Copies are taken because the VertexPoint objects themselves move as the sheet folds.
		Point3d v0 = new Point3d(v[0]), v2 = new Point3d(v[2]), v3 = new Point3d(v[3]);
		Point press = pixelOf(pressPoint(paper));
		mouse(MouseEvent.MOUSE_PRESSED, press.x, press.y);
		// No release yet: the assertions below look at the sheet while the fold is still held.
		mouse(MouseEvent.MOUSE_DRAGGED, press.x - 5, press.y);

		// The face v0-v2-v3 turned about crease v3-v2, the one farthest from the press.
		assertTrue(v2.distance(v[2]) < 1e-9 && v3.distance(v[3]) < 1e-9);
		assertTrue(v0.distance(v[0]) > 0.1);
		// A turn about crease v3-v2 is rigid, so v0 keeps its distances to both ends of the axis.
		assertEquals(v0.distance(v2), v[0].distance(v[2]), 1e-9);
		assertEquals(v0.distance(v3), v[0].distance(v[3]), 1e-9);
		assertFalse(v[0].isNotLocked() || v[2].isNotLocked() || v[3].isNotLocked());

		// Releasing ends the fold, after which no vertex may stay locked.
		mouse(MouseEvent.MOUSE_RELEASED, press.x - 5, press.y);
		for (VertexPoint vertex : v)
			assertTrue(vertex.isNotLocked());
	}

	@Test
	public void linesReturnToTheirLengthsAfterAFold() throws Exception {
		Paper paper = livePaper();
		lookDownOnTheSheet();
		VertexPoint[] v = paper.getAllVertexPointsArray();
		Point3d v1 = new Point3d(v[1]);
		drag(pixelOf(pressPoint(paper)), -5, 0);
		// Leaves a second for relaxation to pull the lines back toward their lengths.
		Thread.sleep(1000);
		// v1 is not on the folded face: only the relaxation moved it after v0.
		assertTrue(v1.distance(v[1]) > 0.05);
		// The sum of the absolute error margins over all lines must end below 0.01.
		assertTrue(totalError(paper) < 0.01);
	}

	private static double totalError(Paper paper) {
		double sum = 0;
		for (Enumeration e = paper.getAllConnectPoints(); e.hasMoreElements();)
			sum += Math.abs(((ConnectPoints) e.nextElement()).getErrorMargin());
		return sum;
	}

	/** A point on face v0-v2-v3, nearest v0, so that crease v3-v2 is the farthest. */
	private static Point3d pressPoint(Paper paper) {
		VertexPoint[] v = paper.getAllVertexPointsArray();
		Point3d p = new Point3d();
		// p starts at the origin, so the three steps build 0.6·v0 + 0.2·v2 + 0.2·v3; the weights
		// add to 1, putting p inside face v0-v2-v3 and nearer v0.
		p.scaleAdd(0.6, v[0], p);
		p.scaleAdd(0.2, v[2], p);
		p.scaleAdd(0.2, v[3], p);
		return p;
	}

	/** Moves the eye above the sheet, which the nominal view sees edge-on. */
	private void lookDownOnTheSheet() throws InterruptedException {
		Transform3D view = new Transform3D();
		// lookAt builds a world-to-eye matrix for an eye at (0, 2, 1) aimed at the origin; the
		// view platform needs eye-to-world, hence the inversion.
		view.lookAt(new Point3d(0, 2, 1), new Point3d(), new Vector3d(0, 1, 0));
		view.invert();
		universe.getViewingPlatform().getViewPlatformTransform().setTransform(view);
		// Waits for a frame under the new view so later projections and picks see it.
		Thread.sleep(500);
	}

	/** The canvas pixel at which a point of the sheet is seen. */
	private Point pixelOf(Point3d local) throws InterruptedException {
		Point3d p = new Point3d(local);
		gridToWorld().transform(p);
		Transform3D toPlate = new Transform3D();
		canvas.getVworldToImagePlate(toPlate);
		toPlate.transform(p);
		Point3d eye = new Point3d();
		canvas.getCenterEyeInImagePlate(eye);
		// Projects p onto the image plate (z = 0) along the ray from the eye: with t = eye.z /
		// (eye.z − p.z), z becomes eye.z + t(p.z − eye.z) = 0.
		p.interpolate(eye, p, eye.z / (eye.z - p.z));
		Point2d pixel = new Point2d();
		canvas.getPixelLocationFromImagePlate(p, pixel);
		return new Point((int) Math.round(pixel.x), (int) Math.round(pixel.y));
	}

	/**
	 * Pick paths to every shape. The faces are replaced every frame, so a pick may meet one not
	 * yet fully joined (a path without the Paper) or one already removed (NullPointerException).
	 */
	private SceneGraphPath[] pickEverything() {
		try {
			// A sphere of radius 100 about the origin encloses the whole scene, so every shape is
			// reported.
			return universe.getLocale().pickAll(new PickBounds(new BoundingSphere(new Point3d(), 100)));
		} catch (NullPointerException faceReplacedDuringPick) {
			return new SceneGraphPath[0];
		}
	}

	private Paper livePaper() throws InterruptedException {
		// Up to 100 tries 10 ms apart, about a second, before giving up.
		for (int tries = 0; tries < 100; tries++, Thread.sleep(10))
			for (SceneGraphPath path : pickEverything())
				if (path.nodeCount() > 0 && path.getNode(0) instanceof Paper)
					return (Paper) path.getNode(0);
		throw new AssertionError("no Paper in the live scene");
	}

	/** The grid's local-to-world transform: roottrans's, which the sheet shares. */
	private Transform3D gridToWorld() throws InterruptedException {
		for (int tries = 0; tries < 100; tries++, Thread.sleep(10))
			for (SceneGraphPath path : pickEverything())
				if (!(path.getObject() instanceof OrigamiShape3D))
					return path.getTransform();
		throw new AssertionError("no grid in the live scene");
	}

	private void key(int id) {
		canvas.dispatchEvent(new KeyEvent(canvas, id, System.currentTimeMillis(), 0, KeyEvent.VK_LEFT,
				KeyEvent.CHAR_UNDEFINED));
	}

	private void mouse(int id, int x, int y) throws InterruptedException {
		// The button-1 down mask together with BUTTON1 makes press, drag and release read as a
		// left-button drag.
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		// Lets the behavior woken by this event run before the caller sends the next one or reads
		// the result.
		Thread.sleep(200);
	}

	private void drag(Point from, int dx, int dy) throws InterruptedException {
		mouse(MouseEvent.MOUSE_PRESSED, from.x, from.y);
		mouse(MouseEvent.MOUSE_DRAGGED, from.x + dx, from.y + dy);
		mouse(MouseEvent.MOUSE_RELEASED, from.x + dx, from.y + dy);
	}
}
