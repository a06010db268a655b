// Stand-in for Vault's net.milkbowl.vault.economy.Economy. The plugin only names the type, and no
// economy plugin is present, so the stand-in server registers no provider for it.
package net.milkbowl.vault.economy;

public interface Economy {
}
