package com.jaldezo.wohai;

import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.service.MqttService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runner whose tests share the backend stand-in that the RunListener started: its
 * classes (and Gson, which its state is made of) are loaded outside the sandbox, so Backend.get()
 * is the running server. After each test the MQTT client of the chat service the app bound is
 * dropped, as when the app's process ends, so it does not live on into the next test.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Gson must stay outside with the server package. Otherwise the JsonObjects in Backend's state
	 * and those the tests build would be different classes from different loaders.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.jaldezo.wohai.server").doNotAcquirePackage("com.google.gson").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Lifecycle.class;
	}

	public static class Lifecycle extends DefaultTestLifecycle {
		@Override
		public void afterTest(Method method) {
			// With no application instance or no bound service there is no client to drop.
			MqttService service = WoHaiApplication.mInstance == null ? null : WoHaiApplication.mInstance.getmMqttService();
			if (service != null) {
				// The process ends: no reconnect, and the client and the service's worker are dropped
				// once the worker has run what it was given (a connect still under way finishes first).
				MqttService.mNeedReconnect = false;
				CountDownLatch closed = new CountDownLatch(1);
				Object worker = ReflectionHelpers.getField(service, "mThread");
				// This runs as a mission on the service's worker, so it comes after the work
				// already queued there rather than racing it from the test thread.
				Runnable close = () -> {
					ReflectionHelpers.setField(worker, "mKeepRun", false);
					MqttClient client = ReflectionHelpers.getField(service, "mMqttClient");
					try {
						if (client != null) {
							// Paho: no quiesce time, no disconnect timeout, and no DISCONNECT
							// packet sent, as when the process dies. close(true) then forces the
							// close.
							client.disconnectForcibly(0, 0, false);
							client.close(true);
						}
					} catch (MqttException e) {
						// already gone
					}
					// Also reached after an MqttException. Any other exception skips it, and the
					// wait below ends at its 10-second limit.
					closed.countDown();
				};
				ReflectionHelpers.callInstanceMethod(worker, "addMission",
						ReflectionHelpers.ClassParameter.from(Runnable.class, close));
				try {
					// The result is ignored: after 10 s teardown goes on whether or not the close
					// ran.
					closed.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Keeps the interrupt visible to the runner.
					Thread.currentThread().interrupt();
				}
			}
			super.afterTest(method);
		}
	}
}
