/*
 * Runs the same east-north-up conversion as StableMerge, but the constructor loads through
 * filtedFromFiles. That method buckets each stream into coarse time slots and averages each slot,
 * so all three maps share slot keys. The merge pairs each slot with the first magnetic slot at or
 * after it, instead of the one before. initFromFiles loads unaveraged samples into the same maps
 * without clearing them, and the constructor does not call it.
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

public class TabletMerge {
	public TreeMap<Long,Triple> lin = new TreeMap<Long, Triple>();
	public TreeMap<Long,Triple> mag = new TreeMap<Long, Triple>();
	public TreeMap<Long,Triple> gra = new TreeMap<Long, Triple>();
	public List<Quintuple> globalLin = new ArrayList<Quintuple>();
	
	public TabletMerge(String suffix) throws Exception {
		filtedFromFiles(suffix);
		mergeIntoGlobal();
	}
	
	public void filtedFromFiles(String suffix) throws Exception {
		File linF = new File(Config.linDataPrefix+suffix);
		File magF = new File(Config.magDataPrefix+suffix);
		File graF = new File(Config.graDataPrefix+suffix);
		filtedOneFile(linF, lin);
		filtedOneFile(magF, mag);
		filtedOneFile(graF, gra);
	}
	
	// averages the samples that fall into the same rounded time slot
	public void filtedOneFile(File file, TreeMap<Long,Triple> tar) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(file));
		List<Triple> l = new ArrayList<Triple>();
		String s = null;
		// Slot values are always multiples of 10, so a start of 1 never matches, and the first
		// line always opens a new slot.
		long preStamp = 1;
		int count = 1;
		long stamp = 0;
		long millis = 0;
		Triple t = null;
		while ((s=br.readLine()) != null) {
			String ss[] = s.split("\t\t");
			double x = Double.valueOf(ss[0]);
			double y = Double.valueOf(ss[1]);
			double z = Double.valueOf(ss[2]);
			stamp = Long.valueOf(ss[3]);
			millis = Long.valueOf(ss[4]);
			// Integer division truncates, so 123456789 becomes 12 and then 120, and so does
			// 129999999; both fall in slot 120.
			stamp = stamp/10000000;
			stamp*=10;
			// Only consecutive lines are merged. If a file returns to an earlier slot, a second
			// Triple is started, and the later one replaces the earlier when tar is filled.
			if (preStamp != stamp) {
				// Closes the previous slot, if any: sums divided by count, so x values 1, 2 and 3 give 2.
				if (t != null) {
					t.x /= count;
					t.y /= count;
					t.z /= count;
					l.add(t);
				}
				// The slot's Triple takes the slot value as its stamp and keeps the first line's
				// millis.
				t = new Triple(x,y,z,stamp,millis);
				count=1;
				preStamp = stamp;
			} else {
				t.x+=x;
				t.y+=y;
				t.z+=z;
				++count;
			}
		}
		// Closes the last slot, which the loop never does because no later line follows it. An
		// empty file leaves t null and tar empty.
		if (t != null) {
			t.x /= count;
			t.y /= count;
			t.z /= count;
			l.add(t);
		}
		// Clearing first means tar holds only this file's slots.
		tar.clear();
		Iterator<Triple> it = l.iterator();
		while (it.hasNext()) {
			t = it.next();
			tar.put(t.stamp, t);
		}
		br.close();
	}
	
	/**
	 * Keys by unrounded stamp; after the constructor this mixes raw keys with slot keys in the
	 * same maps.
	 */
	public void initFromFiles(String suffix) throws Exception {
		File linF = new File(Config.linDataPrefix+suffix);
		File magF = new File(Config.magDataPrefix+suffix);
		File graF = new File(Config.graDataPrefix+suffix);
		BufferedReader br = new BufferedReader(new FileReader(linF));
		String s = null;
		while ((s=br.readLine()) != null) {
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
		keySet.retainAll(gra.keySet());
		Iterator<Long> it = keySet.iterator();
		while (it.hasNext()) {
			Long key = it.next();
			// Takes the smallest magnetic slot at or above key, so mag {110,130} and key 120 give
			// 130. Keys past the last magnetic slot are skipped.
			Map.Entry<Long,Triple> entry = mag.ceilingEntry(key);
			if (entry == null) {
				continue;
			}
			Triple L = lin.get(key);
			Triple G = gra.get(key);
			Triple M = entry.getValue();
			tranformIntoGlobal(L, G, M);
		}
	}
	
	public void tranformIntoGlobal(Triple L, Triple G, Triple M) {
		// The axes are built as in StableMerge, here from averaged readings.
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
	 * Same layout as StableMerge: unformatted doubles, azimuth in radians, one line per result.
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
