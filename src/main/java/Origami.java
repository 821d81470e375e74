/*
 * Runs the origami viewer in a 500 by 400 window, showing the paper with a blue grid, a
 * directional light, and behaviors that fold, relax and navigate. The constructor builds the
 * canvas, then the universe, then the scene. The paper sits under its own transform group inside a
 * root transform, and the keyboard navigator and canvas rotator both move that root transform, so
 * the grid and the paper move together.
 */
import com.sun.j3d.utils.applet.MainFrame;
import com.sun.j3d.utils.behaviors.keyboard.KeyNavigatorBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

import jp.ac.lanrirel.sda.paper.Paper;

public class Origami extends Applet {
	private SimpleUniverse universe = null;
	Canvas3D canvas = null;

	Origami() {
		GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
		canvas = new Canvas3D(config);
		setLayout(new BorderLayout());
		add(canvas, BorderLayout.CENTER);
		universe = new SimpleUniverse(canvas);
		universe.getViewingPlatform().setNominalViewingTransform();
		BranchGroup scene = createSceneGraph();
		universe.addBranchGraph(scene);
	}

	private BranchGroup createSceneGraph() {
		BranchGroup root   = new BranchGroup();
		TransformGroup roottrans = new TransformGroup();
		// Both navigation behaviors read and write this transform, and a live scene graph only
		// allows that with these capabilities set.
		roottrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		roottrans.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		// One sphere of radius 100 around the origin serves as the scheduling bounds of every
		// behavior and as the light's influence.
		BoundingSphere bounds = new BoundingSphere(new Point3d(), 100.0);

		Paper paper = new Paper();
		FoldingBehavior folding = new FoldingBehavior(canvas, paper, bounds);
		// The folding and relaxation behaviors share this one Paper instance.
		paper.addChild(folding);
		UpdateConnectPointsBehavior update = new UpdateConnectPointsBehavior(paper, bounds);
		paper.addChild(update);
		TransformGroup transOrigami = new TransformGroup();
		transOrigami.addChild(paper);
		transOrigami.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		transOrigami.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		roottrans.addChild(transOrigami);

		KeyNavigatorBehavior keybehavior = new KeyNavigatorBehavior(roottrans);
		keybehavior.setSchedulingBounds(bounds);
		root.addChild(keybehavior);
		RotateCanvasBehavior rootbehavior = new RotateCanvasBehavior(canvas, root, roottrans);
		rootbehavior.setSchedulingBounds(bounds);
		root.addChild(rootbehavior);

		roottrans.addChild(new Mesh(0.1, 20));
		DirectionalLight light = new DirectionalLight();
		light.setInfluencingBounds(bounds);
		root.addChild(light);
		root.addChild(roottrans);

		return root;
	}

	public static void main(String[] args) {
		Origami applet = new Origami();
		new MainFrame(applet, 500, 400);
	}

}
