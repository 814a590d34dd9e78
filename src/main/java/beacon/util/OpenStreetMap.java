/*
 * Parses the XML map at url into points and roads, then either prints per-segment distances and
 * angles or builds an adjacency graph. The constructor reads every node before any way, so a way's
 * node refs resolve through id2point; a ref to a missing node becomes a null entry in the road's
 * sequence, which generateRoadAngle and generateAdj step over. humps gathers crossing nodes whose
 * ids are not in Config.pesoBumps. A parse error is printed and leaves the maps holding whatever
 * was read before it.
 */
package beacon.util;

import beacon.Config;
import beacon.entity.Adj;
import beacon.entity.Road;
import beacon.entity.RoadPoint;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class OpenStreetMap {
	public HashMap<Long, RoadPoint> id2point=new HashMap<Long, RoadPoint>();//nodeid->obj
	public HashMap<Long, Road> id2road=new HashMap<Long, Road>();//wayid->obj
	public List<Road> roadList=new ArrayList<Road>();
	public List<RoadPoint> pointList=new ArrayList<RoadPoint>();
	/**
	 * Ids of nodes tagged highway=crossing, minus those listed in Config.pesoBumps.
	 */
	public Set<Long> humps=new HashSet<Long>();
	static public String url="./map.osm";
	static public String abs = "/home/alice/workspace/OSM2Angle/map.osm";
	
	//parse the map.osm file
	public OpenStreetMap() {
		try (FileInputStream in=new FileInputStream(url)) {
			SAXReader reader=new SAXReader();
			// Turns off external entity and external DTD loading, so the reader takes nothing
			// beyond the file's own content.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc=reader.read(in);
			Element root=doc.getRootElement();
			// Only checked when assertions are enabled; otherwise parsing goes on whatever the
			// root is called.
			assert("osm".equals(root.getName()));
			
			// Copies the configured ids into a set for constant-time lookups during the node loop.
			Set<Long> pesoBumps = new HashSet<Long>();
			for (int i=0; i<Config.pesoBumps.length; i++) {
				pesoBumps.add(Config.pesoBumps[i]);
			}

			//parse node
			for (Iterator<Element> it=root.elementIterator("node"); it.hasNext();) {
				Element node=it.next();
				// A missing id, lat or lon attribute throws here and ends the whole parse through
				// the outer catch. A repeated id replaces the map entry but is added to pointList
				// again.
				Long id=Long.parseLong(node.attributeValue("id"));
				Double lat=Double.parseDouble(node.attributeValue("lat"));
				Double lon=Double.parseDouble(node.attributeValue("lon"));
				RoadPoint rp = new RoadPoint(id, lat, lon);
				id2point.put(id, rp);
				pointList.add(rp);
				
				Iterator<Element> iit = node.elementIterator("tag");
				//parse <node> part, judging if this node is a crossing and not peso
				while (iit.hasNext()) {
					Element cross = iit.next();
					// A tag lacking its k attribute throws on equals and also ends the parse.
					if (cross.attributeValue("k").equals("highway") && cross.attributeValue("v").equals("crossing") && !pesoBumps.contains(id)) {
						humps.add(id);
					}
				}
			}
			
			//parse way
			for (Iterator<Element> it=root.elementIterator("way"); it.hasNext();) {
				Element way=it.next();
				Long wayid=Long.parseLong(way.attributeValue("id"));
				Road r=new Road();
				r.id=wayid;
				List<RoadPoint> rList=new ArrayList<RoadPoint>();
				for (Iterator<Element> iit=way.elementIterator("nd"); iit.hasNext();) {
					Element nd = iit.next();
					Long ndid=Long.parseLong(nd.attributeValue("ref"));
					// A ref to a node not in the file adds null, keeping the sequence positions
					// aligned.
					rList.add(id2point.get(ndid));
				}
				r.seq=rList;
				roadList.add(r);
				// A repeated way id replaces the map entry, while roadList keeps both roads.
				id2road.put(wayid, r);
			}
		} catch (Exception e) {
			// The constructor still returns normally, so callers cannot tell a partial load from a
			// full one.
			e.printStackTrace();
		}
	}
	
	// generate angle and dis of an entire road (the same unique id)
	public void generateRoadAngle(long wayid) {
		// An id missing from id2road leaves r null, and reading r.seq throws NullPointerException.
		Road r=id2road.get(wayid);
		List<RoadPoint> l=r.seq;
		Iterator<RoadPoint> irp=l.iterator();
		Double dis=0.0;
		RoadPoint pre=irp.hasNext()?irp.next():null;
		while (irp.hasNext()) {
			RoadPoint cur=irp.next();
			// A segment with an unknown end (a null point) is skipped.
			if (pre==null || cur==null) {
				// Moving pre onto the null point means both segments touching it are dropped, and
				// neither adds to the running total.
				pre=cur;
				continue;
			}
			dis+=Utility.dis(pre, cur);
			// Prints the running total, this segment's distance and the angle from pre to cur,
			// tab-separated; segments of 10 and 5 print totals 10.0 then 15.0.
			System.out.print(dis+"\t");
			System.out.print(Utility.dis(pre, cur)+"\t");
			System.out.println(Utility.ang(pre, cur));
			pre=cur;
		}
		System.out.println();
	}
	
	// generate angle and dis of consecutive RoadPoints according to the input sequence
	public void generateAngleByNodeSeq(List<Long> l) {
		// Fewer than two ids give no segment, so nothing is printed, not even the closing blank
		// line.
		int len=l.size();
		if (len<2) {
			return;
		}
		int i=0;
		Double dis=0.0;
		RoadPoint pre=id2point.get(l.get(i));
		for (i=1; i<len; i++) {
			RoadPoint cur=id2point.get(l.get(i));
			dis+=Utility.dis(pre, cur);
			System.out.print(dis+"\t");
			System.out.print(Utility.dis(pre, cur)+"\t");
			System.out.println(Utility.ang(pre, cur));
			pre=cur;
		}
		System.out.println();
	}
	
	// generate RoadPoint graph according to the angle and dis, a node of this graph contains all of its neighbors
	public void generateAdj(Map<Long, List<Adj>> id2adj) {
		// Every segment of every road adds an entry to both endpoints' lists, one for each
		// direction of travel, so the graph is undirected. A segment shared by two roads gives
		// duplicate entries.
		int len = roadList.size();
		for (int i=0; i<len; i++) {
			Road r=roadList.get(i);
			List<RoadPoint> l=r.seq;
			Iterator<RoadPoint> irp=l.iterator();
			RoadPoint pre=null;
			if (irp.hasNext()) {
				pre=irp.next();
			}
			while (irp.hasNext()) {
				RoadPoint cur=irp.next();
				// A segment with an unknown end (a null point) is skipped.
				if (pre==null || cur==null) {
					pre=cur;
					continue;
				}
				// Lists are created only when missing; lists already in the caller's map are
				// appended to, so a second call doubles every edge.
				if (!id2adj.containsKey(pre.getId())) {
					List<Adj> adjL=new ArrayList<Adj>();
					id2adj.put(pre.getId(), adjL);
				}
				if (!id2adj.containsKey(cur.getId())) {
					List<Adj> adjL=new ArrayList<Adj>();
					id2adj.put(cur.getId(), adjL);
				}
				List<Adj> adjL=id2adj.get(pre.getId());
				adjL.add(new Adj(cur.getId(), Utility.ang(pre,cur),Utility.dis(pre,cur)));
				adjL=id2adj.get(cur.getId());
				// The reverse edge takes the angle from cur to pre but the same distance as the
				// forward edge.
				adjL.add(new Adj(pre.getId(), Utility.ang(cur,pre),Utility.dis(pre,cur)));
				pre=cur;
			}
		}
	}
}
