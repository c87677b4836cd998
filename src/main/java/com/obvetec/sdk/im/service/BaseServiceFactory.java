/*
 * Keeps one process-wide factory bound to the Application, which lazily builds, caches and hands
 * out one contact, session, group-chat and search service each. Services are stored in
 * mCacheServiceMap keyed by class, and every getter creates its service under that map's lock on
 * first use. The group-chat service is built on top of the session service, and the session
 * service receives the factory's CombineDispose. release tears down the cached services and drops
 * the singleton, so the next getInstance call starts a fresh factory with an empty cache.
 */
package com.obvetec.sdk.im.service;

import android.app.Application;
import android.content.Context;

import com.obvetec.sdk.base.rx.CombineDispose;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.module.contact.service.ContactService;
import com.obvetec.sdk.im.module.group.service.GroupChatService;
import com.obvetec.sdk.im.module.session.service.SessionService;
import com.obvetec.sdk.im.service.impl.SearchServiceImpl;
import com.obvetec.sdk.im.service.inter.SearchService;

import java.util.HashMap;
import java.util.Map;

public class BaseServiceFactory {


    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed factory published
     * by another thread.
     */
    protected static volatile BaseServiceFactory INSTANCE;
    protected Application appContext;
    /**
     * Holds one service per key class; every read and write goes through synchronized
     * (mCacheServiceMap).
     */
    protected final Map<Class, Object> mCacheServiceMap = new HashMap<>();
    /**
     * Passed to each SessionService this factory creates.
     */
    private final CombineDispose combineDispose = new CombineDispose();

    protected BaseServiceFactory(Application appContext) {
        this.appContext = appContext;
    }

    /**
     * Double-checked locking: the fast path returns an already published instance without locking,
     * and the second null check inside the class lock stops two racing threads from both
     * constructing a factory.
     */
    private static BaseServiceFactory getInstance(Context context) {
        BaseServiceFactory ins = INSTANCE;
        if (ins != null) {
            return ins;
        }
        synchronized (BaseServiceFactory.class) {
            if (INSTANCE == null) {
                INSTANCE = new BaseServiceFactory((Application) context.getApplicationContext());
            }
            return INSTANCE;
        }
    }

    /**
     * Uses the application registered with IMSdkManager; if that is null, getApplicationContext in
     * the overload throws NullPointerException.
     */
    public static BaseServiceFactory getInstance() {
        return getInstance(IMSdkManager.getApp());
    }


    /**
     * Only the session, contact and group-chat services get a release call; a cached SearchService
     * is dropped by clear without one.
     */
    public static void release() {
        synchronized (BaseServiceFactory.class) {
            if (INSTANCE != null) {
                synchronized (INSTANCE.mCacheServiceMap) {
                    // Each service is released only if it was created, so release also works on a
                    // factory whose getters were never called.
                    if (INSTANCE.mCacheServiceMap.get(SessionService.class) != null) {
                        SessionService monitor = (SessionService) INSTANCE.mCacheServiceMap.get(SessionService.class);
                        monitor.release();
                    }
                    if (INSTANCE.mCacheServiceMap.get(ContactService.class) != null) {
                        ((ContactService) INSTANCE.mCacheServiceMap.get(ContactService.class)).release();
                    }
                    if (INSTANCE.mCacheServiceMap.get(GroupChatService.class) != null) {
                        ((GroupChatService) INSTANCE.mCacheServiceMap.get(GroupChatService.class)).release();
                    }
                    INSTANCE.mCacheServiceMap.clear();
                }
            }
            // Reset even when no instance existed. Callers still holding the old factory keep it,
            // now with an empty map, while getInstance builds a new one.
            INSTANCE = null;
        }
    }

    /********************** 以下为Service **********************/

    public ContactService getContactService() {

        // The map lock is held for the whole lookup and creation, so two threads cannot both build
        // a ContactService; the class lock inside re-reads the map before creating.
        synchronized (mCacheServiceMap) {
            if (mCacheServiceMap.get(ContactService.class) != null) {
                return (ContactService) mCacheServiceMap.get(ContactService.class);
            }
            ContactService service;
            synchronized (ContactService.class) {
                service = (ContactService) mCacheServiceMap.get(ContactService.class);
                if (service == null) {
                    service = new ContactService();
                    mCacheServiceMap.put(ContactService.class, service);
                }
            }
            return service;
        }
    }

    
    public SessionService getSessionService() {
        synchronized (mCacheServiceMap) {
            if (mCacheServiceMap.get(SessionService.class) != null) {
                return (SessionService) mCacheServiceMap.get(SessionService.class);
            }
            SessionService service;
            synchronized (SessionService.class) {
                service = (SessionService) mCacheServiceMap.get(SessionService.class);
                if (service == null) {
                    // The session service shares this factory's combineDispose.
                    service = new SessionService(combineDispose);
                    mCacheServiceMap.put(SessionService.class, service);
                }
            }
            return service;
        }
    }


    
    public GroupChatService getGroupServiceV2() {
        synchronized (mCacheServiceMap) {
            if (mCacheServiceMap.get(GroupChatService.class) != null) {
                return (GroupChatService) mCacheServiceMap.get(GroupChatService.class);
            }
            GroupChatService service;
            synchronized (GroupChatService.class) {
                service = (GroupChatService) mCacheServiceMap.get(GroupChatService.class);
                if (service == null) {
                    // getSessionService runs while this thread already holds the map lock. Java
                    // monitors are reentrant, so this does not deadlock and may create the session
                    // service first.
                    service = new GroupChatService(getSessionService());
                    mCacheServiceMap.put(GroupChatService.class, service);
                }
            }
            return service;
        }
    }

    
    public SearchService getSearchService() {
        synchronized (mCacheServiceMap) {
            if (mCacheServiceMap.get(SearchService.class) != null) {
                return (SearchService) mCacheServiceMap.get(SearchService.class);
            }
            SearchService service;
            synchronized (SearchService.class) {
                service = (SearchService) mCacheServiceMap.get(SearchService.class);
                if (service == null) {
                    // Stored under the SearchService interface key, while the cached object is a
                    // SearchServiceImpl.
                    service = new SearchServiceImpl();
                    mCacheServiceMap.put(SearchService.class, service);
                }
            }
            return service;
        }
    }
}
