package com.obvetec.school.module.login;

import static org.junit.Assert.assertNotNull;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.jobs.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 2.2: log in with account and password; the main screen opens. */
@RunWith(AppTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void accountAndPasswordOpenTheMainScreen() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        assertNotNull(MyLocalUserRepository.getInstance().loadUserInfo());
    }
}
