// Stand-in for the Facebook SDK's LoginResult: what a successful login hands to onSuccess.
package com.facebook.login;

public class LoginResult {
}
