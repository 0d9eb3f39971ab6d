package net.milkbowl.vault.economy;

/** Stand-in for Vault's EconomyResponse: a transaction's amount, the balance after it, and the error when refused. */
public class EconomyResponse {
  public final double amount, balance;
  public final String errorMessage;

  /**
   * Takes no ResponseType and has no transactionSuccess(), unlike Vault's.
   */
  public EconomyResponse(double amount, double balance, String errorMessage) {
    this.amount = amount;
    this.balance = balance;
    this.errorMessage = errorMessage;
  }
}
