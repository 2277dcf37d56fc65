// Stand-in for the Easemob chat SDK: the later SDK's name of the command body; a CmdMessageBody, so
// receivers that read CmdMessageBody.action get it.
package com.easemob.chat;

public class EMCmdMessageBody extends CmdMessageBody {
    public EMCmdMessageBody(String action) {
        super(action);
    }
}
