/*
 * Stand-in for RongCloud IMKit's RongExtensionManager (2.x/4.x API), in-process: keeps the extension modules
 * (a DefaultExtensionModule from the start; a module of a class already registered is not added twice) and
 * the quick phrases that the conversation screen offers.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongExtensionManager {

    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();
    private final List<String> phrases = new CopyOnWriteArrayList<>();

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module == null) {
            return;
        }
        for (IExtensionModule registered : modules) {
            if (registered.getClass() == module.getClass()) {
                return;
            }
        }
        modules.add(module);
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    public List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    public void addPhraseList(List<String> phraseList) {
        if (phraseList != null) {
            phrases.addAll(phraseList);
        }
    }

    public List<String> getPhraseList() {
        return new ArrayList<>(phrases);
    }
}
