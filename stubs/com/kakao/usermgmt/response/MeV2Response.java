// Stand-in for the Kakao SDK's profile.
package com.kakao.usermgmt.response;

/**
 * Keeps only a nickname and an email; the SDK's profile also has an id.
 */
public class MeV2Response {
    public static class KakaoAccount {
        private final String mEmail;

        KakaoAccount(String email) {
            mEmail = email;
        }

        public String getEmail() {
            return mEmail;
        }
    }

    private final String mNickname;
    private final KakaoAccount mKakaoAccount;

    public MeV2Response(String nickname, String email) {
        mNickname = nickname;
        mKakaoAccount = new KakaoAccount(email);
    }

    public String getNickname() {
        return mNickname;
    }

    public KakaoAccount getKakaoAccount() {
        return mKakaoAccount;
    }
}
