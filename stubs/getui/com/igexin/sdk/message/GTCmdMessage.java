/*
 * Stand-in for Getui's GTCmdMessage (package com.igexin.sdk.message), which no registry here
 * serves: the answer to a command. The app reads nothing of it and no command is sent here.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
