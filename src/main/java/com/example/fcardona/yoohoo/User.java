/*
 * Serializable holder for a user's name, gender and birthday.
 */
package com.example.fcardona.yoohoo;

import java.io.Serializable;

public class User implements Serializable {
    private String first_name;
    private String last_name;
    private String gender;
    private String birthday;
}
