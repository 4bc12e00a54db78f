package com.seldavo.dsbridge;

public final class R {
   private R() {
      super();
   }
}
