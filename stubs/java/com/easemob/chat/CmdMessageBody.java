// Stand-in for the Easemob chat SDK 2.x: a command body; the action names the command.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
