// Part of the server stand-in for the app's backend: one customer account as the stand-in keeps it.
package standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Account {
	public String phone;
	/** MD5(phone + password), lower-case hex, as the app sends it on register. */
	public String passwordHash;
	public final String cusId;
	public final String membId;
	public String name = "";
	public String birthday = "";
	public LocalDate dueDate;
	public String emergencyPhone = "";
	public List<String> riskFactors = new ArrayList<>();
	/** Head picture file names (under files/), "" when none. */
	public String cusZp = "";
	public String cusZpSmall = "";
	public String hospital = "";
	/** Pre-pregnancy weight (kg) and height (cm); null until stored. */
	public Double prePregnancyWeight, prePregnancyHeight;
	/** The account card's balance in yuan; starts at 0, only a paid recharge or a test adds. */
	public long balance;
	/** The account's orders (reports, services), newest last. */
	public final List<Order> orders = new ArrayList<>();
	/** Room for other modules' per-account data. */
	public final Map<String, Object> extra = new HashMap<>();

	public Account(String cusId, String membId) {
		this.cusId = cusId;
		this.membId = membId;
	}

	/** Takes amount off the balance, or refuses with code and msg when the balance does not cover it. */
	public void debit(long amount, String code, String msg) {
		if (amount > balance) throw new ApiException(code, msg);
		balance -= amount;
	}
}
