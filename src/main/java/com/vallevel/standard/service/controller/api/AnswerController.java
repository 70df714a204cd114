package com.vallevel.standard.service.controller.api;

import com.vallevel.standard.service.controller.Controller;

public class AnswerController implements Controller {
}
