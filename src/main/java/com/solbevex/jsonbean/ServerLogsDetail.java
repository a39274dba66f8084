package com.solbevex.jsonbean;

/**
 * Portal answer bean filled by Gson in CgiNetUtils. No field is read yet.
 */
public class ServerLogsDetail {
}
