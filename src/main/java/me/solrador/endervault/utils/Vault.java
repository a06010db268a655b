/*
 * Holds one vault: the block location it sits at, the 54-slot inventory that stores its items, and
 * the owner's UUID. Each field has a getter and setter, and VaultManager creates, finds and saves
 * these objects.
 */
package me.solrador.endervault.utils;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;

public class Vault {
  
  private Location location;
  private Inventory contents;
  private UUID owner;
  
  public Vault(Location location, Inventory contents, UUID owner) {
    this.location = location;
    this.contents = contents;
    this.owner = owner;
  }
  
  public Location getLocation() {
    return this.location;
  }
  
  public void setLocation(Location location) {
    this.location = location;
  }
  
  public Inventory getContents() {
    return this.contents;
  }
  
  public void setContents(Inventory contents) {
    this.contents = contents;
  }
  
  public UUID getOwner() {
    return this.owner;
  }
  
  public void setOwner(UUID owner) {
    this.owner = owner;
  }
  
}
