/*
 * Prints a Java 3D scene graph to standard output, one node per line, indented one space per level
 * of depth, with any user data appended after a colon.
 */
import java.util.Enumeration;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Node;

public class DebugUtility {
	private DebugUtility() {}
	
	public static void printSceneGraph(BranchGroup root) {
		printSceneGraph(root, 0);
	}
	
	private static void printSceneGraph(Node node, int depth) {
		for(int i = 0; i < depth; i++) System.out.print(" ");
		System.out.print(node);
		if(node.getUserData() != null)
			System.out.print(":" + node.getUserData());
		System.out.println();
		// Only groups have children, so a leaf node ends the recursion here.
		if(!(node instanceof Group)) return;
		Group group = (Group)node;
		Enumeration children = group.getAllChildren();
		while(children.hasMoreElements()) {
			Node child = (Node) children.nextElement();
			printSceneGraph(child, depth + 1);
		}
	}
 }
