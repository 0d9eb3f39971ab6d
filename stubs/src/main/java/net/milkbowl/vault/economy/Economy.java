package net.milkbowl.vault.economy;

/** Stand-in for Vault's Economy API: bank accounts by name; amounts are never negative. */
public interface Economy {
  EconomyResponse bankDeposit(String name, double amount);
  EconomyResponse bankWithdraw(String name, double amount);
}
