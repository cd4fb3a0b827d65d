package com.solraren.common;

public abstract interface KeyboardInputListener
{
  public abstract boolean validate(String text);
  
  public abstract boolean validate();
}
