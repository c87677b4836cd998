package com.obvetec.school.module.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.UserDatabase;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import stubserver.Model.Group;

/**
 * After login the main screen connects to the chat server, binds, and fills the local
 * database with the teacher's contacts, pending friend applications, groups and their members.
 */
@RunWith(AppTestRunner.class)
public class ImBootstrapTest {

    @Test
    public void mainScreenConnectsAndSyncsContactsApplicationsAndGroups() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        assertTrue(device.runUntil(() -> TestServer.get().im().boundPlatform("10001") != null, 20000));
        assertEquals(Integer.valueOf(1), TestServer.get().im().boundPlatform("10001"));

        List<String> serverGroups = new ArrayList<>();
        for (Group g : TestServer.get().store().groupsOf("10001")) {
            serverGroups.add(g.groupId);
        }
        assertTrue(device.runUntil(() -> query(db -> db.groupInfoDao().getGroupListAllOrderById()).size()
                == serverGroups.size(), 20000));
        List<String> groups = new ArrayList<>();
        for (GroupInfoPo g : query(db -> db.groupInfoDao().getGroupListAllOrderById())) {
            groups.add(g.getGroupId());
        }
        assertEquals(serverGroups, groups);
        assertTrue(device.runUntil(() -> query(db -> db.groupMemberDao().getMemberListOrderByImid("g101")).size()
                == TestServer.get().store().group("g101").members.size(), 10000));

        assertTrue(device.runUntil(() -> query(db -> db.contactDao().getContactAll()).size() == 3, 10000));
        List<String> contacts = new ArrayList<>();
        for (ContactPO c : query(db -> db.contactDao().getContactAll())) {
            contacts.add(c.getImId());
        }
        assertTrue(contacts.containsAll(java.util.Arrays.asList("10002", "20001", "20002")));
        assertTrue(device.runUntil(() -> query(db -> db.applyFriendDao().getUnReadSize()) == 2, 10000));
        assertEquals(RealIMClient.CONNECT_STATUS_CONNECTED, RealIMClient.getInstance().getConnectStatus());
    }

    /** Reads the app's database off the main thread, as Room requires. */
    private static <T> T query(Function<UserDatabase, T> read) {
        try {
            return CompletableFuture.supplyAsync(() ->
                    read.apply(LocalDBManager.getInstance().getUserRepository().getDataBase())).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
