/*
 * Exception with a fixed message that points to the server token.
 */
package com.velnelin.hypno.data

class AuthException : Exception("unauthorized — check server token")
