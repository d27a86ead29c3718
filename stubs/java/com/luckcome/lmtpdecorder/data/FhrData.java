// Stand-in for the fetal monitor's decoder SDK (com.luckcome.lmtpdecorder): one decoded reading.
package com.luckcome.lmtpdecorder.data;

/**
 * One reading of the monitor: fetal heart rate (bpm, 0 when the signal is lost), automatic fetal
 * movement level, and uterine contraction pressure (toco, 0 to 100).
 */
public class FhrData {
	public int fhr1;
	public int afm;
	public int toco;
}
