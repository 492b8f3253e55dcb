/*
 * Describes one server connection: host, two ports, environment, user, password values, session
 * parameter, and SSL and OIDC flags. Setters exist only for the user, the password and new
 * password, the OIDC flag and the two Fsec values. MapServer swaps in a new instance from
 * NdvConnectionFactory when it needs other values.
 */
package com.zallador.naturalone.natural.common.server.external;

public interface INdvConnection
{
    public String getHost();

    public String getUid();

    public String getEnvironment();

    public int getPort();

    public int getInternalPort();

    public String getSessionParameter();

    public String getUtilityTraceUser();

    public String getPwd();

    public String getPasswordKey();

    public String getNewPwd();

    public boolean isPrivateMode();

    public boolean isSslActive();

    public boolean isSslNoAuthentication();

    public boolean isOIDCActive();
    
    public void setOIDCActive(boolean oidcActive);
    
    public void setUid(String uid);

    public void setPwd(String pwd);

    public void setNewPwd(String newPwd);

    public int getFsecDbId();

    public int getFsecFnr();

    public void setFsecDbId(int fsecDbId);

    public void setFsecFnr(int fsecFnr);

}
