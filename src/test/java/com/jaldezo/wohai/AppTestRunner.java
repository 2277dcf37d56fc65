package com.jaldezo.wohai;

import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.service.MqttService;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/**
 * Robolectric runner whose tests share the backend stand-in that the RunListener started: its
 * classes (and Gson, which its state is made of) are loaded outside the sandbox, so Backend.get()
 * is the running server. After each test the chat service the app bound is destroyed, as the
 * device would when the app ends, so its MQTT client does not live on into the next test.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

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
			MqttService service = WoHaiApplication.mInstance == null ? null : WoHaiApplication.mInstance.getmMqttService();
			if (service != null) {
				// Disconnecting waits for the broker; a client still connecting would block it, so it
				// runs aside and is given two seconds.
				Thread destroy = new Thread(service::onDestroy);
				destroy.setDaemon(true);
				destroy.start();
				try {
					destroy.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			super.afterTest(method);
		}
	}
}
