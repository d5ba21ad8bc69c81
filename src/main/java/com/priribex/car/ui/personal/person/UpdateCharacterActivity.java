/*
 * Reuses the nickname edit screen to change the signature, supplying its own title, the
 * us_autograph request parameter and the UserEntity field it reads and writes.
 */
package com.priribex.car.ui.personal.person;

import com.priribex.car.entity.sql.UserEntity;

/**
 * 修改个性签名
 */
public class UpdateCharacterActivity extends UpdateNicknameActivity {

    @Override
    protected String getTitleText() {
        return "修改个性签名";
    }

    @Override
    protected String getKey() {
        return "us_autograph";
    }

    @Override
    protected String getValue(UserEntity userEntity) {
        return userEntity.getCharacter();
    }

    @Override
    protected void setValue(UserEntity userEntity, String value) {
        userEntity.setCharacter(value);
    }
}
