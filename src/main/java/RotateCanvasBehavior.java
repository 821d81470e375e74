import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Vector3d;

import jp.ac.lanrirel.sda.paper.OrigamiShape3D;

/**
 * Turns roottrans with a mouse drag that starts off the sheet; a drag that starts on a face is
 * FoldingBehavior's and is left alone.
 */
public class RotateCanvasBehavior extends Behavior {
	private PickCanvas pickCanvas;
	private TransformGroup roottrans;
	private WakeupOr wakeupCondition;

	private boolean rotating = false;

	int xpos = 0;
	int ypos = 0;
	int oldx = 0;
	int oldy = 0;

	public RotateCanvasBehavior(Canvas3D canvas, BranchGroup root, TransformGroup roottrans) {
		super();
		pickCanvas = new PickCanvas(canvas, root);
		pickCanvas.setMode(PickTool.GEOMETRY);
		// FoldingBehavior's tolerance, so both agree on whether a press is on a face; a wider cone
		// would also catch the grid lines that lie in the sheet's plane.
		pickCanvas.setTolerance(0.01f);
		this.roottrans = roottrans;
	}

	public void initialize() {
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
				pickCanvas.setShapeLocation(xpos, ypos);
				PickResult pr = pickCanvas.pickClosest();
				rotating = pr == null || !(pr.getNode(PickResult.SHAPE3D) instanceof OrigamiShape3D);
				oldx = xpos;
				oldy = ypos;
				break;
			case MouseEvent.MOUSE_RELEASED:
				rotating = false;
				break;
			case MouseEvent.MOUSE_DRAGGED:
				if(rotating) {
					rotate(xpos - oldx, ypos - oldy);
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
	 * Each pixel turns 0.01 rad: horizontal movement about the y axis, vertical about the x axis.
	 * The turn is about roottrans's own origin, on top of the transform it already holds.
	 */
	private void rotate(int dx, int dy) {
		Transform3D turn = new Transform3D();
		turn.rotY(dx * 0.01);
		Transform3D turnX = new Transform3D();
		turnX.rotX(dy * 0.01);
		turn.mul(turnX);

		Transform3D current = new Transform3D();
		roottrans.getTransform(current);
		Vector3d translation = new Vector3d();
		current.get(translation);
		current.setTranslation(new Vector3d());
		current.mul(turn, current);
		current.setTranslation(translation);
		roottrans.setTransform(current);
	}
}
