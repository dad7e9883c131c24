/*
 * Installed by init() as jOOQ's global ConfigurationProvider. Each configuration it receives must
 * be a JQFactory; initConn is called on it before the same object is returned.
 */
package com.quametix.framework.jooq;

import org.jooq.Configuration;
import org.jooq.ConfigurationProvider;
import org.jooq.ConfigurationRegistry;

public class JQConfigProvider implements ConfigurationProvider {

  public Configuration provideFor(Configuration configuration) {
    
    if (!(configuration instanceof JQFactory)) {
      // Any other configuration type is rejected with an unchecked exception naming its class.
      throw new RuntimeException("Check this out " + configuration.getClass().getName());
    }
    
    JQFactory factory = (JQFactory) configuration;
    factory.initConn();
    return configuration;
    
  }

  public static void init() {
    ConfigurationRegistry.setProvider(new JQConfigProvider());
  }
  
}
