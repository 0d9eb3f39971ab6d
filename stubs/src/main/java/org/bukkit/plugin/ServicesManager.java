package org.bukkit.plugin;

/** Stand-in for Bukkit's ServicesManager: the services that plug-ins provide, by type. */
public interface ServicesManager {
  <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
