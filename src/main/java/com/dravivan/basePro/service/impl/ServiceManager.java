/*
 * Holds one instance of each business service and hands it out through getters, so every caller
 * works with the same objects. All nine services are built together in the private constructor the
 * first time getInstance runs. registeNotify then subscribes every one of them except the auth
 * service, plus the PushInfoService singleton, to JBusiService, each under its own module id.
 * Until it has run, none of those services is registered with JBusiService for network
 * notifications.
 */
package com.dravivan.basePro.service.impl;

import com.dravivan.basePro.service.Interface.IAccessService;
import com.dravivan.basePro.service.Interface.IAuthService;
import com.dravivan.basePro.service.Interface.ICircleService;
import com.dravivan.basePro.service.Interface.IDepartmentService;
import com.dravivan.basePro.service.Interface.IFriendService;
import com.dravivan.basePro.service.Interface.IGroupService;
import com.dravivan.basePro.service.Interface.IImService;
import com.dravivan.basePro.service.Interface.IOrganizeService;
import com.dravivan.basePro.service.Interface.ISchoolService;
import com.dravivan.basePro.service.JBusiService;

/**
 * 管理所有的service
 */
public class ServiceManager {

    /**
     * Package-private fields; code outside this package reaches the services only through the
     * getters.
     */
    IAuthService mIAuthService;
    ICircleService mICircleService;
    IImService mIImService;
    IOrganizeService iOrganizeService;
    ISchoolService iSchoolService;
    IAccessService mIAccessService;
    IFriendService mIFriendService;
    IGroupService mIGroupService;
    IDepartmentService mIDepartmentService;

    private static ServiceManager instance;

    /**
     * Each service is created here once, when the singleton is first built, and never replaced
     * afterwards.
     */
    private ServiceManager() {
        mIAuthService = new AuthService();
        mICircleService = new CircleService();
        mIImService = new ImService();
        iOrganizeService = new OrganizeService();
        iSchoolService = new SchoolService();
        mIAccessService = new AccessService();
        mIFriendService = new FriendService();
        mIGroupService = new GroupService();
        mIDepartmentService = new DepartmentService();

    }

    /**
     * Synchronized so two first calls at once cannot build two managers, each with its own set of
     * services.
     */
    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * 注册网络业务接口监听
     */
    public void registeNotify() {
        // Each call pairs one service with the module id it is registered under; the push service
        // uses its SERVICE_ID constant, the same value its notify method checks against.
        JBusiService.getInstance().registNotifier(
                mIAccessService, 96);
        JBusiService.getInstance().registNotifier(
                mIFriendService, 99);
        JBusiService.getInstance().registNotifier(
                mIGroupService, 98);

        JBusiService.getInstance().registNotifier(
                mIImService, 97);

        JBusiService.getInstance().registNotifier(
                PushInfoService.getInstance(), PushInfoService.SERVICE_ID);
        JBusiService.getInstance().registNotifier(
                mICircleService, 34);
        JBusiService.getInstance().registNotifier(
                iOrganizeService, 32);
        JBusiService.getInstance().registNotifier(
                iSchoolService, 129);
        JBusiService.getInstance().registNotifier(
                mIDepartmentService, 33);
    }

    public ICircleService getICircleService() {
        return mICircleService;
    }

    public IImService getIImService() {
        return mIImService;
    }

    public IOrganizeService getIOrganizeService() {
        return iOrganizeService;
    }

    public ISchoolService getISchoolService() {
        return iSchoolService;
    }

    public IAccessService getIAccessService() {
        return mIAccessService;
    }

    public IFriendService getIFriendService() {
        return mIFriendService;
    }

    public IGroupService getIGroupService() {
        return mIGroupService;
    }

    public IAuthService getIAuthService() {
        return mIAuthService;
    }

    public IDepartmentService getIDepartmentService() {
        return mIDepartmentService;
    }
}
