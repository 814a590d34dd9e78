/*
 * Reads linear acceleration, magnetic and gravity samples for one suffix into maps keyed by stamp,
 * then expresses each linear sample in east, north and up axes. The constructor has to run
 * initFromFiles before mergeIntoGlobal, since the merge only reads the filled maps. Only stamps
 * present in both lin and gra are used, each paired with the latest magnetic sample at or before
 * it. globalLin ends up in ascending stamp order, and toString prints it one line per sample.
 */
package beacon.util;

import beacon.Config;
import beacon.entity.Quintuple;
import beacon.entity.Triple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class StableMerge {
	/**
	 * Keyed by raw stamp; a repeated stamp keeps the last line read.
	 */
	public TreeMap<Long,Triple> lin = new TreeMap<Long, Triple>();
	public TreeMap<Long,Triple> mag = new TreeMap<Long, Triple>();
	public TreeMap<Long,Triple> gra = new TreeMap<Long, Triple>();
	public List<Quintuple> globalLin = new ArrayList<Quintuple>();
	
	public StableMerge(String suffix) throws Exception {
		initFromFiles(suffix);
		mergeIntoGlobal();
	}
	
	public void initFromFiles(String suffix) throws Exception{
		File linF = new File(Config.linDataPrefix+suffix);
		File magF = new File(Config.magDataPrefix+suffix);
		File graF = new File(Config.graDataPrefix+suffix);
		BufferedReader br = new BufferedReader(new FileReader(linF));
		String s = null;
		while ((s=br.readLine()) != null) {
			// Each line needs five fields split by double tabs: x, y, z, stamp and timeMillis. A
			// short or unparsable line throws out of the constructor.
			String ss[] = s.split("\t\t");
			Triple t = new Triple();
			t.x = Double.valueOf(ss[0]);
			t.y = Double.valueOf(ss[1]);
			t.z = Double.valueOf(ss[2]);
			t.stamp = Long.valueOf(ss[3]);
			t.timeMillis = Long.valueOf(ss[4]);
			lin.put(t.stamp, t);
		}
		br.close();
		br = new BufferedReader(new FileReader(magF));
		while ((s=br.readLine()) != null) {
			String ss[] = s.split("\t\t");
			Triple t = new Triple();
			t.x = Double.valueOf(ss[0]);
			t.y = Double.valueOf(ss[1]);
			t.z = Double.valueOf(ss[2]);
			t.stamp = Long.valueOf(ss[3]);
			t.timeMillis = Long.valueOf(ss[4]);
			mag.put(t.stamp, t);
		}
		br.close();
		br = new BufferedReader(new FileReader(graF));
		while ((s=br.readLine()) != null) {
			String ss[] = s.split("\t\t");
			Triple t = new Triple();
			t.x = Double.valueOf(ss[0]);
			t.y = Double.valueOf(ss[1]);
			t.z = Double.valueOf(ss[2]);
			t.stamp = Long.valueOf(ss[3]);
			t.timeMillis = Long.valueOf(ss[4]);
			gra.put(t.stamp, t);
		}
		br.close();
	}
	
	public void mergeIntoGlobal() {
		Set<Long> keySet = new TreeSet<Long>();
		keySet.addAll(lin.keySet());
		// The TreeSet keeps the shared stamps in ascending order; lin {1,2,3} and gra {2,3,4} give
		// 2 then 3.
		keySet.retainAll(gra.keySet());
		Iterator<Long> it = keySet.iterator();
		while (it.hasNext()) {
			Long key = it.next();
			// Takes the greatest magnetic stamp not above key, so mag {1,5} and key 3 give the
			// sample at 1. Stamps before the first magnetic sample are skipped.
			Map.Entry<Long,Triple> entry = mag.floorEntry(key);
			if (entry == null) {
				continue;
			}
			Triple G = gra.get(key);
			Triple L = lin.get(key);
			Triple M = entry.getValue();
			tranformIntoGlobal(L, G, M);
		}
	}
	
	public void tranformIntoGlobal(Triple L, Triple G, Triple M) {
		// East is M×G normalized, north is G×east normalized and up is G normalized. Projecting L
		// onto each axis gives its east, north and up parts. Swapping the operands of either cross
		// product reverses that axis.
		Triple eastUnit = Utility.unitCrossProduct(M, G);
		Triple northUnit = Utility.unitCrossProduct(G, eastUnit);
		Triple upUnit = Utility.unit(G);
		Quintuple t = new Quintuple();
		t.azimuth = Utility.azimuthInRad(eastUnit, northUnit);
		t.x = Utility.innerProduct(eastUnit, L);
		t.y = Utility.innerProduct(northUnit, L);
		t.z = Utility.innerProduct(upUnit, L);
		t.stamp = L.stamp;
		t.timeMillis = L.timeMillis;
		globalLin.add(t);
	}
	
	/**
	 * Prints raw doubles with azimuth in radians, unlike Quintuple.toString; no results give an
	 * empty string.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator<Quintuple> it = globalLin.iterator();
		while (it.hasNext()) {
			Quintuple q = it.next();
			sb
			.append(q.x).append("\t\t")
			.append(q.y).append("\t\t")
			.append(q.z).append("\t\t")
			.append(q.azimuth).append("\t\t")
			.append(q.stamp).append("\t\t")
			.append(q.timeMillis).append("\n");			
		}
		return sb.toString();
	}
}
