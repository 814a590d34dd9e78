/*
 * Holds one neighbour edge: the target node id, its bearing in degrees and the distance to it.
 */
package beacon.entity;

public class Adj {
	public long id;
	public double angle, dis;
	public Adj(long id, double angle, double dis) {
		super();
		this.id = id;
		this.angle = angle;
		this.dis = dis;
	}
}
