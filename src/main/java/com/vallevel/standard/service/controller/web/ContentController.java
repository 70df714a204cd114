package com.vallevel.standard.service.controller.web;

import com.vallevel.standard.service.controller.Controller;

public class ContentController implements Controller {
}
