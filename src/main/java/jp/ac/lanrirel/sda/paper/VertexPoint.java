package jp.ac.lanrirel.sda.paper;

import java.util.Enumeration;
import java.util.Vector;

import javax.vecmath.Point3d;

/**
 * VertexPoint class
 * This class is added to the point class extension with operation
 *
 */
public class VertexPoint extends Point3d
{
	private static final long serialVersionUID = 1L;

	/** Vec of connecting lines */
	protected Vector vecConnectedLines = new Vector();

	/** Lock state of point */
	protected boolean locked = false;

	/**
	 * Constructor
	 * Since it is inherited Point3d, so just calling function.
	 */
	public VertexPoint( double x, double y, double z )
	{
		// Starts unlocked with no connected lines.
		super( x, y, z );
	}

	/**
	 * Register a connecting line at the end point vector
	 * @param line the connection points
	 */
	public void addConnectedLines( ConnectPoints line ) {
		// ConnectPoints does not override equals, so duplicates are judged by identity; each line
		// is stored once, in first-registration order.
		if( !vecConnectedLines.contains( line ) )
			vecConnectedLines.addElement( line );
	}

	/**
	 * Remove a connecting line from the end point vector
	 * @param line the connection points
	 */
	public void removeConnectedLines( ConnectPoints line ) {
		// Removing a line that is not registered does nothing.
		if( vecConnectedLines.contains( line ) )
			vecConnectedLines.removeElement( line );
	}

	/**
	 * Return an enumeration of the connecting lines
	 * 
	 * @return enumeration of the connecting lines
	 */
	public Enumeration getAllConnectedLines() {
		return vecConnectedLines.elements();
	}

	/**
	 * Return vector array of connecting lines
	 * @return vector array of connecting lines
	 */
	public ConnectPoints[] getAllConnectedLinesArray() {
		// The array is a snapshot; changing it leaves the registrations untouched.
		return (ConnectPoints[])vecConnectedLines.toArray(new ConnectPoints[0]);
	}

	/**
	 * Return the number of connecting lines
	 * @return the number of connecting lines
	 */
	public int numConnectedLines() {
		return vecConnectedLines.size();
	}

	/**
	 * Return true if the lock state do not be locked
	 * @return true/false
	 */
	public boolean isNotLocked() {
		return !locked;
	}

	/**
	 * Set to locked the point
	 */
	public void lock() {
		locked = true;
	}

	/**
	 * Set to unlocked to the point
	 */
	public void unlock() {
		locked = false;
	}
}
