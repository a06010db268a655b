package me.solrador.endervault;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * The particles Main draws over its vaults.
 */
public enum ParticleEffect {

	PORTAL(Particle.PORTAL),
	ENCHANTMENT_TABLE(Particle.ENCHANTMENT_TABLE);

	private final Particle particle;

	ParticleEffect(Particle particle) {
		this.particle = particle;
	}

	/**
	 * Shows amount particles around center, spread by the offsets, to each player in center's world
	 * within range blocks of it.
	 */
	public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		for (Player player : center.getWorld().getPlayers()) {
			if (player.getLocation().distance(center) <= range) {
				player.spawnParticle(particle, center, amount, offsetX, offsetY, offsetZ, speed);
			}
		}
	}
}
