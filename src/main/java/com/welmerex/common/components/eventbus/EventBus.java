package com.welmerex.common.components.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus. A registered object receives every posted event through its public
 * one-argument methods named by convention:
 * <ul>
 * <li>onEvent(T): called at once on the posting thread;</li>
 * <li>onEventMainThread(T): called on the main thread (at once when posting from it).</li>
 * </ul>
 * A method receives events of its parameter type and of its subtypes. Methods of superclasses
 * count too (java.* and android.* classes are not searched).
 */
public class EventBus {
	private static final String TAG = "EventBus";
	private static final String ON_EVENT = "onEvent";
	private static final String ON_EVENT_MAIN_THREAD = "onEventMainThread";

	private static volatile EventBus defaultInstance;

	private final Map<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType = new HashMap<Class<?>, CopyOnWriteArrayList<Subscription>>();
	private final Map<Object, List<Subscription>> subscriptionsBySubscriber = new HashMap<Object, List<Subscription>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}

	/**
	 * Subscribes the object's onEvent and onEventMainThread methods. Registering an object twice
	 * does not deliver events to it twice.
	 */
	public synchronized void register(Object subscriber) {
		if (subscriptionsBySubscriber.containsKey(subscriber)) {
			return;
		}
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		for (Class<?> clazz = subscriber.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			String name = clazz.getName();
			if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
				break;
			}
			for (Method method : clazz.getDeclaredMethods()) {
				boolean mainThread = ON_EVENT_MAIN_THREAD.equals(method.getName());
				if (!mainThread && !ON_EVENT.equals(method.getName())) {
					continue;
				}
				int modifiers = method.getModifiers();
				if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || method.isBridge()
						|| method.isSynthetic() || method.getParameterTypes().length != 1) {
					continue;
				}
				if (isOverridden(subscriptions, method)) {
					continue;
				}
				Subscription subscription = new Subscription(subscriber, method, mainThread);
				subscriptions.add(subscription);
				Class<?> eventType = method.getParameterTypes()[0];
				CopyOnWriteArrayList<Subscription> list = subscriptionsByEventType.get(eventType);
				if (list == null) {
					list = new CopyOnWriteArrayList<Subscription>();
					subscriptionsByEventType.put(eventType, list);
				}
				list.add(subscription);
			}
		}
		subscriptionsBySubscriber.put(subscriber, subscriptions);
	}

	/**
	 * A subclass method already found overrides a superclass one with the same name and event type.
	 */
	private static boolean isOverridden(List<Subscription> found, Method method) {
		for (Subscription s : found) {
			if (s.method.getName().equals(method.getName())
					&& s.method.getParameterTypes()[0] == method.getParameterTypes()[0]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops all deliveries to the object, including main-thread ones already queued.
	 */
	public synchronized void unregister(Object subscriber) {
		List<Subscription> subscriptions = subscriptionsBySubscriber.remove(subscriber);
		if (subscriptions == null) {
			return;
		}
		for (Subscription subscription : subscriptions) {
			subscription.active = false;
			CopyOnWriteArrayList<Subscription> list = subscriptionsByEventType.get(subscription.eventType());
			if (list != null) {
				list.remove(subscription);
			}
		}
	}

	/**
	 * Hands the event to every method subscribed to its class, a superclass or an interface of it.
	 */
	public void post(Object event) {
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (Class<?> type : eventTypes(event.getClass())) {
				CopyOnWriteArrayList<Subscription> list = subscriptionsByEventType.get(type);
				if (list != null) {
					targets.addAll(list);
				}
			}
		}
		boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
		for (final Subscription subscription : targets) {
			if (subscription.mainThread && !onMainThread) {
				final Object e = event;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (subscription.active) {
							subscription.invoke(e);
						}
					}
				});
			} else {
				subscription.invoke(event);
			}
		}
	}

	private static Set<Class<?>> eventTypes(Class<?> eventClass) {
		Set<Class<?>> types = new LinkedHashSet<Class<?>>();
		for (Class<?> clazz = eventClass; clazz != null; clazz = clazz.getSuperclass()) {
			types.add(clazz);
			addInterfaces(types, clazz.getInterfaces());
		}
		return types;
	}

	private static void addInterfaces(Set<Class<?>> types, Class<?>[] interfaces) {
		for (Class<?> i : interfaces) {
			if (types.add(i)) {
				addInterfaces(types, i.getInterfaces());
			}
		}
	}

	private static final class Subscription {
		final Object subscriber;
		final Method method;
		final boolean mainThread;
		volatile boolean active = true;

		Subscription(Object subscriber, Method method, boolean mainThread) {
			this.subscriber = subscriber;
			this.method = method;
			this.mainThread = mainThread;
		}

		Class<?> eventType() {
			return method.getParameterTypes()[0];
		}

		void invoke(Object event) {
			try {
				method.invoke(subscriber, event);
			} catch (InvocationTargetException e) {
				// A failing subscriber does not stop the others nor the poster.
				Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to " + method, e.getCause());
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to " + method, e);
			}
		}
	}
}
