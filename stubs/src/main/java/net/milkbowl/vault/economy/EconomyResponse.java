// Stand-in for the Vault API: net.milkbowl.vault.economy.EconomyResponse, the outcome of a transaction (nothing reads it).
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
