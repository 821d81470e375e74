/*
 * Moves the paper's unlocked vertices so that the length errors of their connecting lines shrink,
 * letting the rest of the sheet follow folded parts. On a one-millisecond timer, each wakeup runs
 * five relaxation passes and then rebuilds the paper's shapes. Vertices that are locked stay fixed
 * and act as anchors for the vertices around them.
 */
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Bounds;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.vecmath.Vector3d;

import jp.ac.lanrirel.sda.paper.ConnectPoints;
import jp.ac.lanrirel.sda.paper.Paper;
import jp.ac.lanrirel.sda.paper.VertexPoint;

public class UpdateConnectPointsBehavior extends Behavior{		
	protected Paper paper=null;
	protected WakeupOnElapsedTime wup=null;
	
	public UpdateConnectPointsBehavior(Paper paper, Bounds bounds) {
		this.paper = paper;
		// A one-millisecond wakeup, registered again after every run, keeps the relaxation going
		// without pause.
		wup = new WakeupOnElapsedTime(1);
		setSchedulingBounds(bounds);
		// Every wakeup replaces the faces' shapes, and a pick made later in the same pass meets the
		// removed ones and fails inside Java 3D; running last lets the picking behaviors go first.
		setSchedulingInterval(getNumSchedulingIntervals() - 1);
	}
	
	public void initialize() {
		wakeupOn(wup);
	}
	
	public void processStimulus(Enumeration criteria) {
		_updateConnectPoints();
		_updateConnectPoints();
		_updateConnectPoints();
		_updateConnectPoints();
		_updateConnectPoints();
		paper.updateShape3D();
		wakeupOn(wup);
	}
	
	void updateConnectPoints() {
		int c=0;
		int MAXCOUNT = 150;
		double ALLOWMARGIN = 0.01;
		long time = System.currentTimeMillis();
		// Stops once the summed absolute error is at most 0.01 or after about two seconds. The
		// limits are checked only between batches of five passes.
		while ((System.currentTimeMillis()-time) < 2000 && this.getTotalErrorMargin() > ALLOWMARGIN) {
			_updateConnectPoints();
			_updateConnectPoints();
			_updateConnectPoints();
			_updateConnectPoints();
			_updateConnectPoints();
			c = c + 5;
		}
		paper.updateShape3D();
	}

	/* 
	 * Moves every unlocked vertex along the averaged pull of its
	 * connected lines so that their length errors shrink.
	 */
	void _updateConnectPoints() {
		double K = 1.0;
		// All new positions are computed from the current ones before any vertex moves, so a pass
		// does not depend on vertex order.
		double nextVertex[][] = new double[paper.numVertexPoints()][3];
		VertexPoint[] vertices = paper.getAllVertexPointsArray();
		for(int i = 0; i<vertices.length; i++){
			VertexPoint vp = vertices[i];
			Enumeration connects = vp.getAllConnectedLines();
			Vector3d F = new Vector3d();
			while(connects.hasMoreElements()){
				ConnectPoints cp = (ConnectPoints)connects.nextElement() ;
				Vector3d vec = new Vector3d();
				VertexPoint vpa = cp.getAnotherPoint(vp);
				vec.sub(vpa, vp);
				vec.normalize();
				vec.scale(K);
				// A free neighbour moves too, so each end takes half the error, while against a
				// locked neighbour this vertex takes all of it. For example, a margin of 0.2 adds
				// 0.1 or 0.2 along the unit vector toward the neighbour.
				if(vpa.isNotLocked())
					vec.scale(cp.getErrorMargin() / 2.0);
				else
					vec.scale(cp.getErrorMargin());
				F.add(vec);
			}
			// The pull is averaged over the vertex's lines, enlarged by 1.1, then added to the
			// vertex position.
			F.scale(1.0 / vp.numConnectedLines());
			F.scale(1.1);
			F.add(vp);
			F.get(nextVertex[i]);
		}
		// Locked vertices keep their positions even though a next position was computed for them.
		for(int i=0; i<vertices.length; i++){
			if(vertices[i].isNotLocked())
				vertices[i].set(nextVertex[i]);
		}
	}
	
	double getTotalErrorMargin() {
		double diff = 0.0;
		Enumeration e = paper.getAllConnectPoints();
		while(e.hasMoreElements())
			diff += Math.abs(((ConnectPoints)e.nextElement()).getErrorMargin());
		return diff;
	}
}
