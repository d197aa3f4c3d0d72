// Stands in for the Taldelor chat SDK's (com.taldelor.api) kinds of notice.
package com.taldelor.api;

public enum TaldelorNotifyType {
    GroupInvite, JoinGroupRequest, JoinGroupReply
}
