/*
 * Holds one process-wide factory and hands out one lazily created instance per service interface,
 * kept in the inherited mCacheServiceMap keyed by the interface class. Each getter first reads the
 * map without a lock and, on a miss, locks the map, re-checks and only then creates and stores the
 * implementation, so repeat calls return the same object.
 */
package com.obvetec.school.http.service;

import android.app.Application;
import android.content.Context;

import com.obvetec.school.BaseApp;
import com.obvetec.school.http.service.inter.IAttendService;
import com.obvetec.school.http.service.inter.IAuthService;
import com.obvetec.school.http.service.inter.IHomeworkService;
import com.obvetec.school.http.service.inter.IUserGroupService;
import com.obvetec.school.http.service.inter.IUserService;
import com.obvetec.sdk.im.service.BaseServiceFactory;

public class ServiceFactory extends BaseServiceFactory {

    /**
     * Also assigns the inherited appContext after the super constructor runs, so the field holds
     * the Application passed in.
     */
    protected ServiceFactory(Application appContext) {
        super(appContext);
        this.appContext = appContext;
    }

    /**
     * volatile lets threads that take the unlocked fast path in getInstance see a fully
     * constructed factory.
     */
    private static volatile ServiceFactory INSTANCE;

    /**
     * Double-checked locking: the first null check avoids locking once the factory exists, and the
     * check inside the class lock stops two first callers from both constructing one. The context
     * is narrowed to its application context, so an Activity passed in is not the one held.
     */
    private static ServiceFactory getInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        synchronized (ServiceFactory.class) {
            if (INSTANCE == null) {
                INSTANCE = new ServiceFactory(((Application) (context.getApplicationContext())));
            }
            return INSTANCE;
        }
    }

    /**
     * Always resolves through BaseApp.getInstance(), so BaseApp must already hold its instance
     * before any service is requested.
     */
    public static ServiceFactory getInstance() {
        return getInstance(BaseApp.getInstance());
    }

    public IAuthService getAuthService() {
        if (mCacheServiceMap.get(IAuthService.class) != null) {
            return (IAuthService) mCacheServiceMap.get(IAuthService.class);
        }
        // Locking on the shared map serialises creation across all service getters, not just this
        // one; the re-read inside the lock means a thread that waited returns the instance another
        // thread stored.
        synchronized (mCacheServiceMap) {
            // The value is cast to the concrete AuthServiceImpl, so the entry under
            // IAuthService.class must be of that class.
            AuthServiceImpl authService = (AuthServiceImpl) mCacheServiceMap.get(IAuthService.class);
            if (authService == null) {
                authService = new AuthServiceImpl();
                mCacheServiceMap.put(IAuthService.class, authService);
            }
            return authService;
        }
    }

    public IUserService getUserService() {
        if (mCacheServiceMap.get(IUserService.class) != null) {
            return (IUserService) mCacheServiceMap.get(IUserService.class);
        }

        synchronized (mCacheServiceMap) {
            UserServiceImpl userService = (UserServiceImpl) mCacheServiceMap.get(IUserService.class);
            if (userService == null) {
                userService = new UserServiceImpl();
                mCacheServiceMap.put(IUserService.class, userService);
            }
            return userService;
        }
    }

    public IHomeworkService getHomeWorkService() {
        if (mCacheServiceMap.get(IHomeworkService.class) != null) {
            return (IHomeworkService) mCacheServiceMap.get(IHomeworkService.class);
        }

        synchronized (mCacheServiceMap) {
            HomeWorkServiceImpl homeWorkService = (HomeWorkServiceImpl) mCacheServiceMap.get(IHomeworkService.class);
            if (homeWorkService == null) {
                homeWorkService = new HomeWorkServiceImpl();
                mCacheServiceMap.put(IHomeworkService.class, homeWorkService);
            }
            return homeWorkService;
        }
    }

    public IUserGroupService getUserGroupService(){
        if (mCacheServiceMap.get(IUserGroupService.class) != null) {
            return (IUserGroupService) mCacheServiceMap.get(IUserGroupService.class);
        }

        synchronized (mCacheServiceMap) {
            UserGroupServiceImpl userGroupService = (UserGroupServiceImpl) mCacheServiceMap.get(IUserGroupService.class);
            if (userGroupService == null) {
                userGroupService = new UserGroupServiceImpl();
                mCacheServiceMap.put(IUserGroupService.class, userGroupService);
            }
            return userGroupService;
        }
    }

    public IAttendService getAttendService(){
        if (mCacheServiceMap.get(IAttendService.class) != null) {
            return (IAttendService) mCacheServiceMap.get(IAttendService.class);
        }

        synchronized (mCacheServiceMap) {
            AttendServiceImpl attendService = (AttendServiceImpl) mCacheServiceMap.get(IAttendService.class);
            if (attendService == null) {
                attendService = new AttendServiceImpl();
                mCacheServiceMap.put(IAttendService.class, attendService);
            }
            return attendService;
        }
    }
}
