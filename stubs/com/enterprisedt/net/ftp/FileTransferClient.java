// Stand-in for the FileTransferClient of edtFTPj 2, which no served version holds: only the
// members the importers call, handing the work on to edtFTPj 1.5.3's FTPClient.
package com.enterprisedt.net.ftp;

import java.io.IOException;

public class FileTransferClient {

    private final FTPClient client = new FTPClient();
    private String userName;
    private String password;
    private boolean connected;

    public void setRemoteHost(String host) throws IOException, FTPException {
        client.setRemoteHost(host);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void connect() throws IOException, FTPException {
        client.connect();
        client.login(userName, password);
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setContentType(FTPTransferType type) throws IOException, FTPException {
        client.setType(type);
    }

    public byte[] downloadByteArray(String remoteFile) throws IOException, FTPException {
        return client.get(remoteFile);
    }

    public void disconnect() throws IOException, FTPException {
        if (connected) {
            connected = false;
            client.quit();
        }
    }
}
