package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

/**
 * Starts the real Moquette MQTT broker (io.moquette:moquette-broker, a test dependency) for runs
 * and tests, at the loopback address and port of M2MClient's setting smartlock.mqtt.server
 * (surefire sets ssl://127.0.0.1:8883): anonymous clients allowed, sessions kept in memory only, no telemetry.
 * An ssl:// address is served over TLS only, with the key and certificate that javax.net.ssl.keyStore names.
 */
public class MqttBroker {

	private final Server server = new Server();

	public MqttBroker start() throws IOException {
		Properties config = new Properties();
		URI address = URI.create(System.getProperty("smartlock.mqtt.server"));
		config.setProperty("host", address.getHost());
		if ("ssl".equals(address.getScheme())) {
			config.setProperty("port", "disabled");
			config.setProperty("ssl_port", String.valueOf(address.getPort()));
			config.setProperty("jks_path", System.getProperty("javax.net.ssl.keyStore"));
			config.setProperty("key_store_type", "pkcs12");
			config.setProperty("key_store_password", System.getProperty("javax.net.ssl.keyStorePassword"));
			config.setProperty("key_manager_password", System.getProperty("javax.net.ssl.keyStorePassword"));
		} else {
			config.setProperty("port", String.valueOf(address.getPort()));
		}
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		server.startServer(new MemoryConfig(config));
		return this;
	}

	public void stop() {
		server.stopServer();
	}
}
