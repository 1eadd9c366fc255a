package com.evmetro.control.protocol;

parcelable QyxMsg;
