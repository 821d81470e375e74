/*
 * Turns mouse drags on the paper into folds. A press picks the closest face shape, and the folding
 * line of that face's plane farthest from the hit point becomes the hinge. Each later drag event
 * rotates all of that plane's vertices about the hinge by an angle set by the horizontal mouse
 * movement, then locks them. A release unlocks every vertex of the paper. The picked shape, the
 * hinge and the previous cursor position are kept in fields across events, so a drag only acts
 * after a press that picked a face.
 */
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Bounds;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jp.ac.lanrirel.sda.paper.ConnectPoints;
import jp.ac.lanrirel.sda.paper.OrigamiShape3D;
import jp.ac.lanrirel.sda.paper.Paper;
import jp.ac.lanrirel.sda.paper.Plane;
import jp.ac.lanrirel.sda.paper.VertexPoint;

public class FoldingBehavior extends Behavior {
	private PickCanvas pickCanvas;
	private Paper paper;
	private WakeupOr wakeupCondition;

	/**
	 * True from a press that hit a shape with readable geometry until the next release, and only
	 * then do drags fold.
	 */
	private boolean picked = false;
	private OrigamiShape3D shp = null;
	private ConnectPoints axisLine = null;

	int xpos = 0;
	int ypos = 0;
	/**
	 * Cursor position of the previous handled event, subtracted from the current x to give each
	 * drag step's angle.
	 */
	int oldx = 0;
	int oldy = 0;

	public FoldingBehavior(Canvas3D canvas, Paper paper, Bounds bounds) {
		super();
		pickCanvas = new PickCanvas(canvas, paper);
		pickCanvas.setMode(PickTool.GEOMETRY_INTERSECT_INFO);

		pickCanvas.setTolerance(0.01f);
		super.setSchedulingBounds(bounds);
		this.paper = paper;
	}

	public void setMode(int pickMode) {
		pickCanvas.setMode(pickMode);
	}

	/**
	 * Retrieves the current pick mode.
	 * @return pickMode
	 */
	public int getMode() {
		return pickCanvas.getMode();
	}

	/**
	 * Sets the tolerance (radius in image plane pixels) valid for calls to
     * the <code>pickClosest()</code> method.
	 * @param tolerance radius (in pixels) around the mouse coordinate
     * that should still pick an object.
	 */
	public void setTolerance(float tolerance) {
		pickCanvas.setTolerance(tolerance);
	}

	/**
	 * Retrieves the current tolerance.
     * @return The current tolerance (the picking radius in pixels) around
     * the mouse (x,y) location that should still pick an object.
     * @see #setTolerance
	 */
	public float getTolerance() {
		return pickCanvas.getTolerance();
	}

	public void initialize() {
		// Java 3D wakeups fire only once, so processStimulus registers this same condition again
		// at its end.
		WakeupCriterion[] conditions = new WakeupCriterion[3];
		conditions[0] = new WakeupOnAWTEvent(MouseEvent.MOUSE_DRAGGED);
		conditions[1] = new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED);
		conditions[2] = new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED);
		wakeupCondition = new WakeupOr(conditions);
		wakeupOn(wakeupCondition);
	}

	public void processStimulus(Enumeration criteria) {
		WakeupCriterion wakeup;
		AWTEvent[] evt = null;
		// Only the events of the last AWT wakeup criterion are kept, and only the first event of
		// that batch is handled.
		while (criteria.hasMoreElements()) {
			wakeup = (WakeupCriterion) criteria.nextElement();
			if (wakeup instanceof WakeupOnAWTEvent)
				evt = ((WakeupOnAWTEvent)wakeup).getAWTEvent();
		}
		if (evt[0] instanceof MouseEvent) {
			MouseEvent mevent = (MouseEvent) evt[0];
			xpos = mevent.getPoint().x;
			ypos = mevent.getPoint().y;
			switch (mevent.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				pickFace(xpos, ypos);
				// Recorded even when nothing was picked, so the first drag step is measured from
				// the press point.
				oldx = xpos;
				oldy = ypos;
				break;
			case MouseEvent.MOUSE_RELEASED:
				if(picked) {
					picked = false;
					paper.unlockAllVertices();
				}
				break;
			case MouseEvent.MOUSE_DRAGGED:
				if(picked) {
					// The old position is updated after every fold, so each step rotates by the
					// movement since the last event rather than by the whole drag.
					fold(xpos, ypos, oldx, oldy);
					oldx = xpos;
					oldy = ypos;
				}
					break;
			default:
				break;
			}
		}
		wakeupOn(wakeupCondition);
	}

	/**
	 * Picks the shape under the cursor and remembers the folding line
	 * farthest from the picked point as the rotation axis.
	 * @param xpos cursor x position
	 * @param ypos cursor y position
 	 */
	private void pickFace(int xpos, int ypos) {
		pickCanvas.setShapeLocation(xpos, ypos);
		PickResult pr = pickCanvas.pickClosest();

		if (pr != null) {
			shp = (OrigamiShape3D) pr.getNode(PickResult.SHAPE3D);
			// Shapes without geometry-read permission are not folded.
			if(shp != null && shp.getCapability(Shape3D.ALLOW_GEOMETRY_READ)){
				picked = true;
				Point3d cursorP3d = getPickedIntersection(xpos, ypos);
				Plane currPlane = shp.getPlane();
				axisLine = currPlane.getFarthestFoldingLine(cursorP3d);
			}
		}
	}




	private void fold(int xpos, int ypos, int oldx, int oldy) {
		Plane currPlane = shp.getPlane();
		// The angle in radians is one tenth of the pixel movement to the left. Dragging 5 pixels
		// right gives (oldx - xpos) * 0.1 = -0.5.
		Matrix4d maxis = getMatrix(axisLine, (oldx - xpos) * 0.1);
		VertexPoint[] vertices = currPlane.getAllvertexpoints();
		for(int i = 0; i<vertices.length; i++) {
			maxis.transform(vertices[i]);
			// Locking keeps the relaxation step, which only moves unlocked vertices, from pulling
			// these vertices away from where the fold put them.
			vertices[i].lock();
		}
		currPlane.update();
	}

	/**
	 * Builds a rotation by angle about the line through axis.getPos(), taking the direction from
	 * point A to point B.
	 */
	protected Matrix4d getMatrix(ConnectPoints axis, double angle) {
		AxisAngle4d axisAngle=new AxisAngle4d();
	    axisAngle.x=axis.getPointB().x-axis.getPointA().x;
	    axisAngle.y=axis.getPointB().y-axis.getPointA().y;
	    axisAngle.z=axis.getPointB().z-axis.getPointA().z;
		axisAngle.angle=angle;
		Matrix4d maxis = new Matrix4d();
		maxis.set(axisAngle);

		// The translation pos - R*pos makes the matrix map p to R(p - pos) + pos, so points on the
		// hinge line stay fixed. Transforming a Vector3d applies only the rotation part.
		Vector3d v1=new Vector3d(axis.getPos());
		Vector3d v2=new Vector3d(v1);
		maxis.transform(v2);
		v1.sub(v2);
		maxis.setTranslation(v1);
		return maxis;
	}

	/**
	 * Picks again at the cursor and returns the first intersection point of the closest hit, or
	 * null when nothing is under it.
	 */
	protected Point3d getPickedIntersection(int xpos, int ypos) {
		PickResult res;

		// Intersection coordinates need this mode, so it is set here even if setMode chose
		// another.
		pickCanvas.setMode(PickTool.GEOMETRY_INTERSECT_INFO);

		pickCanvas.setShapeLocation(xpos, ypos);
		res = pickCanvas.pickClosest();
		if (res != null)
			return res.getIntersection(0).getPointCoordinates();
		return null;
	}
}
