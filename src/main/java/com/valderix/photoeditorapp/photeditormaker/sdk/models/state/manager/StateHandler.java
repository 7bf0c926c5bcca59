package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import android.content.Context;
import android.databinding.BaseObservable;
import android.util.Log;

import com.valderix.photoeditorapp.photeditormaker.sdk.utils.CallSet;
import com.valderix.photoeditorapp.photeditormaker.ui.activities.FramesContext;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the SettingsHandler for this Frame Editor.
 * It will Handle all Settings change Events and is a Facede to the {@link SettingsList}
 */
public class StateHandler extends BaseObservable implements StateListenerInterface, SettingsHolderInterface {
    /**
     * Frozen Settings
     */
    private HashMap<Class<? extends StateObservable>, Settings> frozenSettings = new HashMap<>();
    /**
     * SettingList
     */
    private HashMap<Class<? extends StateObservable>, StateObservable> stateMap = new HashMap<>();

    /**
     * Plain callbacks get every event, before the annotated delegations run.
     */
    private CallbackHandler handler = new CallbackHandler();

    /**
     * List of Delegations
     */
    private Map<Class<? extends StateObservable>, HashSet<OnStateEventModel>> eventMethodHashMap = new ConcurrentHashMap<>();

    /**
     * are the Settings frozen
     */
    private boolean isFrozen = false;

    public StateHandler() {
    }

    /**
     * Constructor
     * insert the settingsList
     * @param list the SettingsList
     */
    public StateHandler(SettingsList list) {
        // Binds each model so this handler receives its change events.
        for (Settings settings : list.settingsList.values()) {
            bindSettings(settings);
        }
    }

    public static StateHandler findInViewContext(Context context) {
        if (context instanceof FramesContext) {
            return ((FramesContext) context).getStateHandler();
        } else {
            throw new RuntimeException("Context is no FramesActivity");
        }
    }

    /**
     * Freeze all State Objects
     */
    public synchronized void freezeStates() {
        // Repeated calls keep the first snapshot; call unfreezeStates before taking a new one.
        if (isFrozen) {
            return;
        }
        isFrozen = true;
        for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateMap.entrySet()) {
            StateObservable observable = entry.getValue();
            if (observable instanceof Settings) {
                // Only Settings are snapshotted. Other observables are still served live from
                // stateMap while frozen.
                frozenSettings.put(entry.getKey(), ((Settings) observable).getFrozenSettings());
            }
        }
    }

    public synchronized void unfreezeStates() {
        isFrozen = false;
        frozenSettings.clear();
    }

    public void addCallback(Callback callback) {
        handler.add(callback);
    }


    public void removeCallback(Callback callback) {
        handler.remove(callback);
    }
    /**
     * Method Witch is called be every Changed Settings Object that is observed
     *
     * @param settings the Settings Model
     * @param eventNumber the changed / fired by eventNumber
     */
    @Override
    public void onStateChangeEvent(StateObservable settings, int eventNumber) {
        // Callbacks run first for every id; delegations run only when eventMatch accepts the id.
        handler.onStateChanged(settings, eventNumber);
        // getDelegations also drops entries whose listener has been garbage collected. The loop
        // runs over a copy, so a listener may register others while the event is dispatched.
        for (OnStateEventModel item : new HashSet<>(getDelegations(settings.getClass()))) {
            Method method = item.method;
            Object object = item.getObject();
            if (object != null && item.eventMatch(eventNumber)) {
                doInvokeEventDelegation(object, method);
            }

        }
    }

    private void doInvokeEventDelegation(Object object, Method method) {
        if (object == null) {
            return;
        }
        int i = 0;
        Class<?>[] params = method.getParameterTypes();
        StateObservable[] state = new StateObservable[params.length];
        for (Class<?> type : params) {
            // Every parameter must be a StateObservable type. It receives the model for that type,
            // or the frozen copy while frozen.
            if (!StateObservable.class.isAssignableFrom(type)) {
                throw new RuntimeException("\nIllegal event delegation, Type \"" + type.getName() + "\"" +
                        "\nof param number " + i +
                        "\nof method \"" + method.getName() + "\"" +
                        "\nin \"" + this.getClass().getName() + "\"" +
                        "\nis not a subclass of AbstractSettings!");
            }
            state[i] = getStateModel((Class<StateObservable>) type);
            i++;
        }
        try {
            method.invoke(object, (Object[]) state);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException on execute OnSettingsEvent delegation. Method: \"" + method.getName() + "\", Class: \"" + object.getClass().getName() + "\"", e);
        } catch (InvocationTargetException e) {
            Log.e("StateEvent","TargetException while execute OnSettingsEvent delegation. Method: \"" + method.getName() + "\", Class: \"" + object.getClass().getName() + "\"", e);
            // Runtime exceptions from the listener are rethrown unwrapped. Others are wrapped,
            // with the wrapper's class name as the message.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            } else {
                throw new RuntimeException(e.getClass().getName(), e);
            }
        }
    }

    /**
     * Search for Delegation for changed {@link StateObservable} slow approach
     *
     * @param type Settings class to search delegation fo
     * @return List of delegation for the handed {@link StateObservable} by type
     */
    private HashSet<OnStateEventModel> getDelegations(Class<? extends StateObservable> type) {
        // Creates an empty set on first lookup, so callers always get a non-null set they can add
        // to.
        HashSet<OnStateEventModel> delegations = eventMethodHashMap.get(type);
        HashSet<OnStateEventModel> collected;
        if (delegations == null) {
            delegations = new HashSet<>();
            eventMethodHashMap.put(type, delegations);
        }

        collected = new HashSet<>();
        // Collected entries are gathered first and removed afterwards, so the set is not changed
        // while it is being iterated.
        for(OnStateEventModel stateEventModel : delegations) {
            if (stateEventModel.getObject() == null) {
                collected.add(stateEventModel);
            }
        }
        delegations.removeAll(collected);
        return delegations;
    }

    /**
     * Method to Receiving a new Settings Model from the Settins Holder
     *
     * @param cls witch Settings are need
     * @param <StateClass> by cls defined Settings Model Class
     * @return the Settings Model, Never null
     */
    public synchronized <StateClass extends StateObservable> StateClass getStateModel(Class<StateClass> cls) {
        if (cls == null) {
            return null;
        }

        // While frozen, Settings come from the snapshot. Classes missing from it fall through to
        // the live map.
        if (isFrozen) {
            StateClass settings = (StateClass) frozenSettings.get(cls);
            if (settings != null) {
                return settings;
            }
        }
        StateObservable settings = stateMap.get(cls);
        if (settings == null) {
            try {
                // Creates and binds a missing model on demand; this needs an accessible
                // no-argument constructor.
                settings = cls.newInstance();
                bindSettings(settings);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("StateClass: \"" + cls + "\" has no default constructor");
            }
        }
        return (StateClass) settings;
    }

    /**
     * Bind Settings Class
     * @param settings to bind
     */
    private void bindSettings(StateObservable settings) {
        StateObservable currentSettings = stateMap.get(settings.getClass());
        // Binding the instance already stored does nothing, so the handler is not added twice as
        // its callback.
        if (!settings.equals(currentSettings)) {
            stateMap.put(settings.getClass(), settings);
            settings.onBind(this);
            settings.addCallback(this);
        }
    }


    /**
     * Register SettingsEvent Delegation Class
     * @param listener Object witch has an OnSettingsEvent Annotation
     */
    public void registerSettingsEventListener(Object listener) {
        // Only methods declared by the listener's own class are scanned; inherited annotated
        // methods are ignored.
        Class<?> cls = listener.getClass();

        Method[] methods = cls.getDeclaredMethods();

        HashMap<Method, OnStateEventModel> initCallDelegations = new HashMap<>();
        for (Method method : methods) {
            // Annotation which are declared on the method
            Annotation annotations[] = method.getDeclaredAnnotations();

            boolean isOnSettingsEvent = false;

            // For each Annotation
            for (Annotation annotation : annotations) {
                // the annotation type of the method
                Class<?> annotationType = annotation.annotationType();

                if (annotationType == OnMultipleStateEvents.class) {
                    OnMultipleStateEvents annotationImpl = (OnMultipleStateEvents) annotation;
                    // For each Annotation
                    for(OnStateEvent onSettingsEvent : annotationImpl.value()) {
                        addEventDelegation(new OnStateEventModel(onSettingsEvent, method, listener), initCallDelegations);
                    }
                    isOnSettingsEvent = true;
                } else if (annotationType == OnStateEvent.class) {
                    OnStateEvent annotationImpl = (OnStateEvent) annotation;
                    addEventDelegation(new OnStateEventModel(annotationImpl, method, listener), initCallDelegations);
                    isOnSettingsEvent = true;
                }
            }

            if (isOnSettingsEvent) {
                // Allows private annotated methods to be invoked.
                method.setAccessible(true);
            }
        }
        // Init calls run only after all annotations are registered. The map is keyed by method, so
        // each method is called at most once.
        for (OnStateEventModel item: initCallDelegations.values()) {
            doInvokeEventDelegation(item.getObject(), item.method);
        }
    }


    /**
     * @param stateClass Settings Class Type
     * @return List of event number which are initCallable
     */
    public HashSet<Integer> getInitCallable(Class<? extends StateObservable> stateClass) {
        StateObservable settings = stateMap.get(stateClass);
        if (settings != null) {
            // Returns the model's own set. Classes not yet in stateMap give an empty set, so no
            // init call is made for them.
            return settings.initCallable;
        }
        return new HashSet<>(0);
    }

    /**
     * Add new EventDelegation to Events Callings
     *
     * @param eventModel Event Model to add
     * @param initCallDelegations the new delegations that get an init call
     */
    private void addEventDelegation(OnStateEventModel eventModel, HashMap<Method, OnStateEventModel> initCallDelegations) {
        Class<? extends StateObservable> stateClass = eventModel.annotation.model();
        HashSet<OnStateEventModel> delegations = eventMethodHashMap.get(stateClass);
        if (delegations == null) {
            delegations = new HashSet<>();
            eventMethodHashMap.put(stateClass, delegations);
        }

        // Entries compare by identity, so every registration adds new entries.
        delegations.add(eventModel);

        // Queued for an init call only when one of the model's initCallable ids matches; the
        // search stops at the first match.
        if (eventModel.annotation.doInitCall()) {
            HashSet<Integer> list = getInitCallable(eventModel.annotation.model());
            for (Integer item : list) {
                //if the item at the Event List implement for CallSet the OnSettingsEvent callSet
                if (item != null && eventModel.eventMatch(item)) {
                    //add this method to the init calls
                    initCallDelegations.put(eventModel.method, eventModel);
                    break;
                }
            }
        }
    }

    /**
     * Create a {@link SettingsList} holding frozen copies
     * of the current {@link Settings} of this {@link StateHandler}.
     *
     * @return New {@link SettingsList} with duplicated data
     */
    public SettingsList createSettingsListDump() {
        // Each entry comes from getFrozenSettings, so it is a frozen clone unless cloning is
        // unsupported.
        HashMap<Class<? extends StateObservable>, Settings> settingsHashMap = new HashMap<>();
        for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateMap.entrySet()) {
            final StateObservable observable = entry.getValue();
            if (observable instanceof Settings) {
                Settings settings = (Settings) observable;
                settingsHashMap.put(entry.getKey(), settings.getFrozenSettings());
            }
        }
        return new SettingsList(settingsHashMap);
    }

    @Override
    public <StateClass extends Settings> StateClass getSettingsModel(Class<StateClass> cls) {
        // Returns frozen snapshots while frozen, the same as getStateModel.
        return getStateModel(cls);
    }

    public interface Callback{
        void onStateChanged(StateObservable model, int eventId);
    }

    private class CallbackHandler extends CallSet<Callback> {
        private void onStateChanged(StateObservable model, int eventId) {
            for (Callback callback : this) {
                callback.onStateChanged(model, eventId);
            }
        }
    }

    /**
     * OnEventModel
     */
    protected class OnStateEventModel {
        /**
         * The Event Method Field
         */
        public Method method;

        /**
         * The Annotation
         */
        public OnStateEvent annotation;

        /**
         * Weak Reference of the Callback Object
         */
        public WeakReference<Object> objectWeakReference;

        public OnStateEventModel(OnStateEvent annotation, Method method, Object object) {
            this.method = method;
            this.annotation = annotation;
            // A weak reference, so registration does not keep the listener alive; collected ones
            // are pruned in getDelegations.
            objectWeakReference = new WeakReference<>(object);
        }

        /**
         * Get the Object From the weak Reference
         * @return the Object or Null if it by GC Collected.
         */
        public Object getObject() {
            return objectWeakReference == null ? null : objectWeakReference.get();
        }

        /**
         * Returns if the Annotation Event Matching
         * @param eventNumber the Event Number
         * @return returns true an settingsEvent Call has to be done
         */
        public boolean eventMatch(int eventNumber) {
            // Example: with event {5}, onInvalidation true and onRevert false, ids 5 and
            // STATE_INVALID_EVENT match but STATE_REVERTED_EVENT does not.
            boolean isEventNumber = (annotation.onInvalidation() && StateObservable.STATE_INVALID_EVENT == eventNumber)
                    || (annotation.onRevert() && Settings.STATE_REVERTED_EVENT == eventNumber);
            // Test if the annotation can handle this event
            int[] eventList = annotation.event();
            // The loop stops at the first matching id.
            for (int i = 0; !isEventNumber && i < eventList.length; i++) {
                isEventNumber |= (eventList[i] == eventNumber);
            }
            return isEventNumber;
        }
    }
}
