import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

public class Mesh extends BranchGroup {
	/**
	 * Blue grid in the y = 0 plane, centred on the origin, with cellCount cells of size dsize per
	 * side. Each step i adds one line along z and one along x. For example, (0.1, 20) spans -1 to
	 * 1 with 21 lines each way.
	 */
	public Mesh(double dsize, int cellCount) {
		LineArray lines = new LineArray((cellCount+1)*4, GeometryArray.COORDINATES | GeometryArray.COLOR_3);

		Point3d[] points = new Point3d[(cellCount+1)*4];
		for(int i=0; i<=cellCount; i++){
			points[i*4+0] = new Point3d(-cellCount*dsize/2.00+i*dsize, 0.0, -cellCount*dsize/2.00);
			points[i*4+1] = new Point3d(-cellCount*dsize/2.00+i*dsize, 0.0, cellCount*dsize/2.00);
			points[i*4+2] = new Point3d(-cellCount*dsize/2.00, 0.0, -cellCount*dsize/2.00+i*dsize);
			points[i*4+3] = new Point3d(cellCount*dsize/2.00, 0.0, -cellCount*dsize/2.00+i*dsize);
		}
		lines.setCoordinates(0, points);
		Color3f blue = new Color3f(0.0f, 0.0f, 1.0f);
		for (int i=0; i<points.length; i++) {
			lines.setColor(i, blue);
		}
		Shape3D shape = new Shape3D(lines);
		addChild(shape);
		setUserData("Mesh");
	}
}
