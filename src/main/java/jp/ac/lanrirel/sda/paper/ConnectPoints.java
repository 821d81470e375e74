/*
 * Models a straight segment between two shared VertexPoint objects and registers itself with both
 * ends on construction, so each vertex knows its lines. It keeps the length measured at
 * construction as a reference, so getErrorMargin can compare the current endpoint distance against
 * it. Point-to-segment distance and nearest point both come from projecting the point onto the
 * segment.
 */
package jp.ac.lanrirel.sda.paper;

import javax.vecmath.Point3d;

public abstract class ConnectPoints
{
	/** Start point */
	protected VertexPoint pa;
	/** End point */
	protected VertexPoint pb;
	/**
	 * Counts segments built across all subclasses; each instance copies the current count into
	 * cnt, which gives getID a creation index.
	 */
	protected static int cntall = 0;
	protected int cnt = 0;
	/**
	 * Length at construction; moving a vertex later changes accurateLength but not this value.
	 */
	protected double rlength;

	/**
	 * Constructor
	 * @param pntStart Start point
	 * @param pntEnd End point
	 */
	public ConnectPoints(VertexPoint pntStart,VertexPoint pntEnd)
	{
		pa = pntStart;
		pa.addConnectedLines(this);		// 端点に接続線を設定
		pb = pntEnd;
		pb.addConnectedLines(this);
		// 3次元での線分の距離の計算
		rlength = pb.distance(pa);
		cnt = cntall;
		cntall++;
	}

	/**
	 * 与えられたPointまでの線分の距離を返す
	 * @param pfrom 問題の点
	 * @return 線分からpfromまでの距離
	 */
	public double distance(double[] pfrom)
	{
		return distance(new Point3d(pfrom));
	}

	/**
	 * 与えられたPointまでの線分の距離を返す
	 * @param pfrom 問題の点
	 * @return 線分からpfromまでの距離
	 */
	public double distance(Point3d pfrom)
	{
		Point3d dp = new Point3d();
		dp.sub(pb, pa);

		double a = dp.distanceSquared(new Point3d(0.0d,0.0d,0.0d));
		double b = dp.x*(pa.x-pfrom.x) + dp.y*(pa.y-pfrom.y) + dp.z*(pa.z-pfrom.z);
		// t is the projection parameter along pa to pb: pa=(0,0,0), pb=(2,0,0) and pfrom=(1,1,0)
		// give a=4, b=-2, t=0.5, a foot at (1,0,0) and a distance of 1.
		double t = -b/a;

		// A zero-length segment has no direction, so the result falls back to the distance from
		// pa.
		if(a == 0.0d)
			return pa.distance(pfrom);
		// A projection outside the open interval (0,1) means the nearest point is an endpoint.
		if(t<=0.0d || 1.0d<=t)
			return Math.min(pa.distance(pfrom), pb.distance(pfrom));
		Point3d pintersect = new Point3d();
		pintersect.scaleAdd(t, dp, pa);
		return pintersect.distance(pfrom);
	}

	/**
	 * 与えられたPointに線分内で一番近い座標を返す
	 * @param pfrom 問題の点
	 * @return 線分から最も近いpfromに近い座標 
	 */
	public Point3d nearestPoint(double[] pfrom)
	{
		return nearestPoint(new Point3d(pfrom));
	}

	/**
	 * 与えられたPointに線分内で一番近い座標を返す
	 * @param pfrom 問題の点
	 * @return 線分から最も近いpfromに近い座標 
	 */
	public Point3d nearestPoint(Point3d pfrom)
	{
		Point3d dp = new Point3d();
		dp.sub(pb, pa);

		double a = dp.distanceSquared(new Point3d(0.0d,0.0d,0.0d));
		double b = dp.x*(pa.x-pfrom.x) + dp.y*(pa.y-pfrom.y) + dp.z*(pa.z-pfrom.z);
		double t = -b/a;

		if(a == 0.0d)
			return new Point3d(pa);
		if(t<=0.0d || 1.0d<=t)
			if(pa.distance(pfrom)<pb.distance(pfrom))
				return new Point3d(pa);
			else
				return new Point3d(pb);
		Point3d pintersect = new Point3d();
		pintersect.scaleAdd(t, dp, pa);
		return pintersect;
	}

	public double accurateLength() { return pb.distance(pa); }

	public double length() { return rlength; }

	public VertexPoint getPointA() { return pa; }

	public VertexPoint getPointB() { return pb; }

	public VertexPoint getPoint1()
	{
		if(pa.x < pb.x)
			return pa;
		return pb;
	}

	public VertexPoint getPoint2()
	{
		if(pa.x > pb.x)
			return pa;
		return pb;
	}

	public Point3d getPos()
	{
		Point3d p = new Point3d();
		p.add( pa, pb );
		p.scale( 0.5d );
		return p;
	}

	public VertexPoint getAnotherPoint(VertexPoint p)
	{
		if(pa.equals(p))
			return pb;
		else if(pb.equals(p))
			return pa;
		else
			return null;
	}

	/**
	 * Positive when the segment is now longer than it was at construction.
	 */
	public double getErrorMargin()
	{
		return accurateLength() - length();
	}

	public String getID()
	{
		return new StringBuffer(getClass().getSimpleName()).append("[").append(cnt).append("]").toString();
	}

	public String toString()
	{
		return new StringBuffer(pa.toString()).append("-").append(pb.toString()).toString();
	}
}
