// Part of the server stand-in for the app's backend: pregnancy arithmetic, fetus sizes and the checkup schedule.
package standin.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Pregnancy {
	public static final int TERM_DAYS = 280;

	private Pregnancy() {
	}

	/** Due date from the weeks and days of pregnancy reached today. */
	public static LocalDate dueFromWeeks(LocalDate today, int week, int day) {
		return today.plusDays(TERM_DAYS - (week * 7L + day));
	}

	/** Days until the due date (0 once it has passed). */
	public static int birthDays(LocalDate due, LocalDate today) {
		return (int) Math.max(0, ChronoUnit.DAYS.between(today, due));
	}

	/** Days of pregnancy today: 280 - days until the due date, never below 0. */
	public static int fetusDays(LocalDate due, LocalDate today) {
		return (int) Math.max(0, TERM_DAYS - ChronoUnit.DAYS.between(today, due));
	}

	/** Parses "yyyy-MM-dd" and the like ("yyyy/M/d", "yyyy年M月d日"); null when no date. */
	public static LocalDate parseDate(String s) {
		if (s == null) return null;
		Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(s);
		if (!m.find()) return null;
		try {
			return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		} catch (Exception e) {
			return null;
		}
	}

	/** The local day of a time in milliseconds. */
	public static LocalDate day(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	// Typical fetal weight (g) and length (cm) from week 8 to 40; crown-rump length before week 20, crown-heel after.
	private static final int[] WEIGHT_G = { 1, 2, 4, 7, 14, 23, 43, 70, 100, 140, 190, 240, 300, 360, 430, 500, 600,
			660, 760, 875, 1000, 1150, 1300, 1500, 1700, 1900, 2150, 2400, 2600, 2850, 3100, 3300, 3450 };
	private static final double[] LENGTH_CM = { 1.6, 2.3, 3.1, 4.1, 5.4, 7.4, 8.7, 10.1, 11.6, 13, 14.2, 15.3, 25.6,
			26.7, 27.8, 28.9, 30, 34.6, 35.6, 36.6, 37.6, 38.6, 39.9, 41.1, 42.4, 43.7, 45, 46.2, 47.4, 48.6, 49.8, 50.7,
			51.2 };
	private static final int FIRST_WEEK = 8;

	public static String fetusWeight(int week) {
		if (week < FIRST_WEEK) return "不足 1g";
		return "约 " + WEIGHT_G[Math.min(week - FIRST_WEEK, WEIGHT_G.length - 1)] + "g";
	}

	public static String fetusHeight(int week) {
		if (week < FIRST_WEEK) return "不足 1.6cm";
		double cm = LENGTH_CM[Math.min(week - FIRST_WEEK, LENGTH_CM.length - 1)];
		return "约 " + (cm == Math.rint(cm) ? String.valueOf((int) cm) : String.valueOf(cm)) + "cm";
	}

	/** One checkup of the schedule: every 4 weeks to week 28, every 2 to 36, weekly after. */
	public static class Checkup {
		public final int number, week;
		public final LocalDate date;
		public final String prompt, content, notice;

		Checkup(int number, int week, LocalDate date, String content, String notice) {
			this.number = number;
			this.week = week;
			this.date = date;
			this.prompt = "第" + number + "次产检（孕" + week + "周）";
			this.content = content;
			this.notice = notice;
		}
	}

	private static final Object[][] SCHEDULE = {
			{ 12, "建档、血常规、尿常规、血型、肝肾功能、NT 超声", "需空腹抽血，带好身份证和母子健康手册" },
			{ 16, "唐氏筛查、血压、体重、宫高腹围、胎心", "唐筛需如实填写末次月经日期和体重" },
			{ 20, "血压、体重、宫高腹围、胎心、尿常规", "开始留意胎动，注意补钙补铁" },
			{ 24, "系统超声（大排畸）、妊娠期糖尿病筛查（OGTT）", "OGTT 前需空腹 8 小时以上" },
			{ 28, "血常规、尿常规、胎心、宫高腹围", "每天早中晚各数 1 小时胎动" },
			{ 30, "超声、胎位、血压、体重", "留意有无水肿、头痛和视物模糊" },
			{ 32, "胎心、宫高腹围、血常规、尿常规", "避免长时间仰卧，左侧卧位休息" },
			{ 34, "超声评估胎儿大小和羊水、血压", "控制体重增长，少吃高糖食物" },
			{ 36, "胎心监护、B 族链球菌筛查、血常规、尿常规", "开始每周一次胎心监护，准备待产包" },
			{ 37, "胎心监护、胎位、宫颈评估", "出现规律宫缩、破水或见红及时就医" },
			{ 38, "胎心监护、胎位、宫颈评估", "出现规律宫缩、破水或见红及时就医" },
			{ 39, "胎心监护、超声羊水量", "出现规律宫缩、破水或见红及时就医" },
			{ 40, "胎心监护、超声羊水量、评估分娩方式", "到预产期未发动请按医嘱复诊" },
			{ 41, "胎心监护、超声羊水量、评估引产时机", "超过 41 周需住院评估" } };

	/** The next checkup on or after today for a pregnancy of fetusDays days. */
	public static Checkup nextCheckup(int fetusDays, LocalDate today) {
		for (int i = 0; i < SCHEDULE.length; i++) {
			int week = (Integer) SCHEDULE[i][0];
			if (week * 7 >= fetusDays)
				return new Checkup(i + 1, week, today.plusDays(week * 7 - fetusDays), (String) SCHEDULE[i][1],
						(String) SCHEDULE[i][2]);
		}
		Object[] last = SCHEDULE[SCHEDULE.length - 1];
		return new Checkup(SCHEDULE.length, (Integer) last[0], today, (String) last[1], (String) last[2]);
	}
}
