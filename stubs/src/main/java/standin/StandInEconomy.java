package standin;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

/** Stand-in for an economy plug-in providing Vault's Economy: bank balances by name, each transaction printed. */
public class StandInEconomy implements Economy {
  private final Map<String, Double> banks = new HashMap<>();
  private final PrintStream out;

  public StandInEconomy(PrintStream out) { this.out = out; }

  public EconomyResponse bankDeposit(String name, double amount) { return change(name, amount, 1, "deposit"); }

  public EconomyResponse bankWithdraw(String name, double amount) { return change(name, amount, -1, "withdraw"); }

  private EconomyResponse change(String name, double amount, int sign, String what) {
    double balance = banks.getOrDefault(name, 0.0);
    if (amount < 0) {
      out.println("[economy] " + name + " " + what + " " + amount + " refused: negative amount");
      return new EconomyResponse(0, balance, "Cannot " + what + " a negative amount");
    }
    banks.put(name, balance += sign * amount);
    out.println("[economy] " + name + " " + what + " " + amount + ", balance " + balance);
    return new EconomyResponse(amount, balance, null);
  }
}
