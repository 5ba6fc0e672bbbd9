package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

/**
 * Starts the real Moquette MQTT broker (io.moquette:moquette-broker, a test dependency) for runs
 * and tests, at the loopback address and port of M2MClient's setting smartlock.mqtt.server
 * (surefire sets tcp://127.0.0.1:1883): anonymous clients allowed, sessions kept in memory only, no telemetry.
 */
public class MqttBroker {

	private final Server server = new Server();

	public MqttBroker start() throws IOException {
		Properties config = new Properties();
		URI address = URI.create(System.getProperty("smartlock.mqtt.server"));
		config.setProperty("host", address.getHost());
		config.setProperty("port", String.valueOf(address.getPort()));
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
