// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
package com.facebook.login;

public class LoginResult {
}
